// Stand-in for the IDE host: a pattern of PSI elements.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiElementPattern<T extends PsiElement> implements ElementPattern<T> {
  public static class Capture<T extends PsiElement> extends PsiElementPattern<T> {
    public Capture<T> inFile(ElementPattern<? extends PsiFile> filePattern) { return this; }
  }
}
