/*
 * Builds the OR group for margin or padding widths, with the constructor flag choosing which set
 * of children is added.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.css.impl.util.completion.LengthUserLookup;
import com.intellij.psi.css.impl.util.completion.PercentageUserLookup;

/**
 * margin-width (a length, a percentage or auto; negative values allowed) and padding-width (a length
 * or a percentage, not negative).
 */
public class CssMarginWidthValue extends CssPropertyValueImpl {
  /**
   * Margin gets three children: length and percentage lookups that also accept negative term
   * types, plus auto. Padding gets only non-negative length and percentage lookups, so auto and
   * -5px fail there. NUMBER lets a unitless 0 pass as a length.
   */
  public CssMarginWidthValue(boolean margin) {
    super(Type.OR);
    if (margin) {
      addChild(new CssLookupValue(new LengthUserLookup(), CssTermTypes.LENGTH, CssTermTypes.NUMBER, CssTermTypes.NEGATIVE_LENGTH,
                                  CssTermTypes.NEGATIVE_NUMBER));
      addChild(new CssLookupValue(new PercentageUserLookup(), CssTermTypes.PERCENTAGE, CssTermTypes.NEGATIVE_PERCENTAGE));
      addChild(new CssPropertyValueImpl("auto"));
    }
    else {
      addChild(new CssLookupValue(new LengthUserLookup(), CssTermTypes.LENGTH, CssTermTypes.NUMBER));
      addChild(new CssLookupValue(new PercentageUserLookup(), CssTermTypes.PERCENTAGE));
    }
  }
}
