/*
 * Builds the border-width value tree as an OR group with three keyword leaves and one lookup node
 * that accepts lengths or numbers.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.css.impl.util.completion.LengthUserLookup;

/**
 * border-width: thin, medium, thick or a length.
 */
public class CssBorderWidthValue extends CssPropertyValueImpl {
  public CssBorderWidthValue() {
    super(Type.OR);
    addChild(new CssPropertyValueImpl("thin"));
    addChild(new CssPropertyValueImpl("medium"));
    addChild(new CssPropertyValueImpl("thick"));
    // Accepting NUMBER alongside LENGTH lets a unitless number term validate, and LengthUserLookup
    // is the completion item offered for this branch.
    addChild(new CssLookupValue(new LengthUserLookup(), CssTermTypes.LENGTH, CssTermTypes.NUMBER));
  }
}
