package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.css.CssPropertyValue;

/**
 * The generic font families (serif, sans-serif, cursive, fantasy, monospace), one of which should end
 * a font-family list.
 */
public class CssGenericFamilyNamePropertyValue extends CssPropertyValueImpl {
  public CssGenericFamilyNamePropertyValue() {
    super(Type.OR);
    for (CssPropertyValue each : CssExpandedValue.createGenericFontFamilyValue().getChildren()) {
      addChild(each);
    }
  }
}
