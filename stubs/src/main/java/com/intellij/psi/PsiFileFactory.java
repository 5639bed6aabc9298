// Stand-in for the IDE host: makes PSI files from text.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class PsiFileFactory {
  public static PsiFileFactory getInstance(Project project) {
    return project.getService(PsiFileFactory.class);
  }

  public PsiFile createFileFromText(String name, String text) {
    return null;
  }

  public PsiFile createFileFromText(String name, com.intellij.openapi.fileTypes.FileType fileType, CharSequence text, long modificationStamp,
                                    boolean physical, boolean markAsCopy) {
    return null;
  }
}
