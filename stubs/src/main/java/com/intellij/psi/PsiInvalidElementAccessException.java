// Stand-in for the IDE host: thrown when an invalid PSI element is used.
package com.intellij.psi;

public class PsiInvalidElementAccessException extends RuntimeException {
  public PsiInvalidElementAccessException() {
  }

  public PsiInvalidElementAccessException(PsiElement element) {
    super(String.valueOf(element));
  }
}
