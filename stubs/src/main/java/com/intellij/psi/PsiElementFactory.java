// Stand-in for the IDE host's Java support: makes Java PSI from text (no Java parser here: nothing is made).
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class PsiElementFactory {
  private static final PsiElementFactory INSTANCE = new PsiElementFactory();

  public static PsiElementFactory getInstance(Project project) {
    return INSTANCE;
  }

  public PsiComment createCommentFromText(String text, PsiElement context) {
    return null;
  }
}
