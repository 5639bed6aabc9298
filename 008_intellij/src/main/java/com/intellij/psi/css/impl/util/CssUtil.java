package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlToken;

/**
 * Helpers of the CSS support.
 */
public final class CssUtil {
  private CssUtil() {
  }

  /** Puts the text in place of the token's. */
  public static void replaceToken(XmlToken token, String text) {
    ((LeafElement)token.getNode()).replaceWithText(text);
  }

  /** True for the property name of a declaration. */
  public static boolean isCssDeclaration(PsiElement place) {
    return place != null && place.getNode() != null && place.getNode().getElementType() == CssElementTypes.CSS_IDENT
           && place.getParent() instanceof CssDeclaration && place.getPrevSibling() == null;
  }

  /** The declaration the element is in. */
  public static CssDeclaration getDeclaration(PsiElement place) {
    return PsiTreeUtil.getParentOfType(place, CssDeclaration.class);
  }
}
