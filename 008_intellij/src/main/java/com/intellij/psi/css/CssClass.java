/*
 * Restates PsiNamedElement's getter and setter; setName may throw IncorrectOperationException when
 * renaming fails.
 */
package com.intellij.psi.css;

/**
 * A class selector.
 */
public interface CssClass extends CssSelectorSuffix, com.intellij.psi.PsiNamedElement {
  String getName();
  com.intellij.psi.PsiElement setName(String name) throws com.intellij.util.IncorrectOperationException;
}
