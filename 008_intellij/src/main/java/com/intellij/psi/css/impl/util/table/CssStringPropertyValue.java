package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * A quoted string value; the table's text is what completion shows for it.
 */
public class CssStringPropertyValue extends CssPropertyValueImpl {
  public CssStringPropertyValue(String text) {
    super(text);
  }

  @Override
  public boolean isValueBelongs(@Nullable PsiElement element) {
    if (element instanceof CssString) return true;
    return element instanceof CssTerm && PsiTreeUtil.getChildOfType(element, CssString.class) != null;
  }
}
