// Stand-in for the IDE host: an annotator that runs an outside tool: collect, run, apply.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiFile;

public abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
  public InitialInfoType collectionInformation(PsiFile file) {
    return null;
  }

  public AnnotationResultType doAnnotate(InitialInfoType collectedInfo) {
    return null;
  }

  public void apply(PsiFile file, AnnotationResultType annotationResult, AnnotationHolder holder) {
  }
}
