package com.intellij.psi.css;

/**
 * An element of a CSS tree.
 */
public interface CssElement extends com.intellij.psi.PsiElement  {
}
