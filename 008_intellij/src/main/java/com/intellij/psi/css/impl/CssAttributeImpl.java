/*
 * Implements an attribute selector node whose match test reads the named attribute of the tag and
 * compares it with the selector's right side by operator.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssAttribute;
import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.xml.XmlTag;

/**
 * An attribute selector: [name], [name=value], [name~=value] or [name|=value].
 */
final class CssAttributeImpl extends CssElementImpl implements CssAttribute {
  CssAttributeImpl() {
    super(CssElementTypes.CSS_ATTRIBUTE);
  }

  public String getAttributeName() {
    ASTNode name = findChildByType(CssElementTypes.CSS_IDENT);
    return name == null ? null : name.getText();
  }

  public boolean isMatch(XmlTag tag, CssResolver resolver) {
    String name = getAttributeName();
    if (name == null) return false;
    String value = tag.getAttributeValue(name);
    if (value == null) return false;
    ASTNode rside = findChildByType(CssElementTypes.CSS_ATTRIBUTE_RSIDE);
    // No right side means a bare [name] selector, which matches whenever the attribute is present.
    if (rside == null) return true;
    ASTNode operation = rside.getFirstChildNode();
    ASTNode operand = rside.findChildByType(com.intellij.psi.tree.TokenSet.create(CssElementTypes.CSS_IDENT, CssElementTypes.CSS_STRING_TOKEN));
    if (operand == null) return false;
    String expected = operand.getText();
    // A quoted operand drops its first and last characters, so "a b" compares as a b; an
    // identifier is used as is.
    if (operand.getElementType() == CssElementTypes.CSS_STRING_TOKEN && expected.length() >= 2) expected = expected.substring(1, expected.length() - 1);
    if (operation.getElementType() == CssElementTypes.CSS_INCLUDES) {
      // Includes matches when any whitespace-separated word equals the operand, e.g. value "x y"
      // with operand y.
      for (String word : value.split("\\s+")) if (word.equals(expected)) return true;
      return false;
    }
    // Dash-match accepts the exact value or one starting with the operand plus a hyphen: en
    // matches en and en-US but not english; any other operator needs equality.
    if (operation.getElementType() == CssElementTypes.CSS_DASHMATCH) return value.equals(expected) || value.startsWith(expected + "-");
    return value.equals(expected);
  }
}
