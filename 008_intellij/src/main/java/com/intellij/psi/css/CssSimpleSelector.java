package com.intellij.psi.css;

/**
 * A simple selector: an element name and suffixes.
 */
public interface CssSimpleSelector extends CssElement  {
  String getElementName();
  String getNamespaceName();
  CssSelectorSuffix[] getSelectorSuffixes();
  boolean isUniversalSelector();
  boolean isMatch(com.intellij.psi.xml.XmlTag tag, com.intellij.psi.css.resolve.CssResolver resolver);
}
