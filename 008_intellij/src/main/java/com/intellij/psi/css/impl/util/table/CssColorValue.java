/*
 * Models a CSS color value for matching and completion: it is built with the color term type, a
 * user color lookup child and one child per sample color, and it also accepts identifier terms
 * whose lowercased text has a known color hex code.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.xml.util.ColorSampleLookupValue;
import com.intellij.xml.util.UserColorLookup;

import org.jetbrains.annotations.Nullable;

public class CssColorValue extends CssLookupValue {
  public CssColorValue() {
    super(CssTableValue.Type.OR, new CssTermType[]{CssTermTypes.COLOR});
    addChild(new CssPropertyValueImpl(new UserColorLookup()));
    for (Object color : ColorSampleLookupValue.getColors()) {
      addChild(new CssPropertyValueImpl(color) {
        @Override
        public boolean isValueBelongs(@Nullable PsiElement element) {
          // Delegating to the outer instance makes every sample color child match exactly what the
          // whole color value matches.
          return CssColorValue.this.isValueBelongs(element);
        }
      });
    }
  }

  @Override
  public boolean isValueBelongs(@Nullable PsiElement element) {
    return super.isValueBelongs(element)
           ||
           element instanceof CssTerm && CssTermTypes.IDENT == ((CssTerm)element).getTermType() &&
           ColorSampleLookupValue.getHexCodeForColorName(element.getText().toLowerCase()) != null;

  }
}
