package com.intellij.psi.css;

/**
 * A class, id, attribute or pseudo-class of a simple selector.
 */
public interface CssSelectorSuffix extends CssElement  {
  CssSelectorSuffix[] EMPTY_ARRAY = new CssSelectorSuffix[0];
  boolean isMatch(com.intellij.psi.xml.XmlTag tag, com.intellij.psi.css.resolve.CssResolver resolver);
}
