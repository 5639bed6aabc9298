// Stand-in for the IDE host: a symbol reference that colours its range in the editor.
package com.intellij.codeInsight.highlighting;

import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.model.psi.PsiSymbolReference;

public interface PsiHighlightedReference extends PsiSymbolReference {
  default AnnotationBuilder highlightReference(AnnotationBuilder annotationBuilder) {
    return annotationBuilder;
  }
}
