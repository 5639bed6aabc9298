/*
 * Checks a single family-name term with a node that overrides isValueBelongs rather than matching
 * children.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * A family name: a quoted string or a name of identifiers.
 */
public class CssFontFamilyValue extends CssPropertyValueImpl {
  public CssFontFamilyValue() {
    super(Type.DEFAULT);
  }

  @Override
  public boolean isValueBelongs(@Nullable PsiElement element) {
    // A bare string passes, and so does an identifier term such as Arial or a term that wraps a
    // string. Numbers, colours and null give false.
    if (element instanceof CssString) return true;
    return element instanceof CssTerm &&
           (CssTermTypes.IDENT == ((CssTerm)element).getTermType() || PsiTreeUtil.getChildOfType(element, CssString.class) != null);
  }
}
