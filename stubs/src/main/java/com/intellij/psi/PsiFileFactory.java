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
}
