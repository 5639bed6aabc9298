/*
 * Declares a selector that gives its parts, its specificity, and whether it matches an XML tag.
 */
package com.intellij.psi.css;

/**
 * A selector: simple selectors and combinators.
 */
public interface CssSelector extends CssElement  {
  CssSelector[] EMPTY_ARRAY = new CssSelector[0];
  com.intellij.psi.PsiElement[] getElements();
  Specificity getSpecificity();
  boolean isMatch(com.intellij.psi.xml.XmlTag tag, com.intellij.psi.css.resolve.CssResolver resolver);
}
