/*
 * Resolves a quoted font-family name by scanning its whole file. Each font-family declaration
 * inside an @font-face rule is searched for a string with the same value, and the first match
 * wins. Being soft, an unresolved name is not treated as an error.
 */
package com.intellij.psi.css.impl.util.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * A quoted font family name: resolves to the font-family declaration of an @font-face rule of the same file that
 * names it. Soft: any installed font may be meant.
 */
public class CssFontFamilyReference extends PsiReferenceBase<PsiElement> implements CssReference {
  public CssFontFamilyReference(CssString element) {
    super(element);
  }

  public PsiElement resolve() {
    final PsiFile file = myElement.getContainingFile();
    if (file == null) return null;
    // The cast holds because the constructor accepts only a CssString.
    final String family = ((CssString)myElement).getValue();
    for (CssDeclaration declaration : PsiTreeUtil.findChildrenOfType(file, CssDeclaration.class)) {
      // Skips the declaration holding this string, so a font-face family does not resolve to
      // itself.
      if (declaration == PsiTreeUtil.getParentOfType(myElement, CssDeclaration.class)) continue;
      if (!"font-family".equalsIgnoreCase(declaration.getPropertyName()) || !CssUtil.isInsideFontFace(declaration)) continue;
      for (CssString string : PsiTreeUtil.findChildrenOfType(declaration, CssString.class)) {
        // The comparison is exact and case-sensitive: "Arial" does not match "arial".
        if (string.getValue() != null && string.getValue().equals(family)) return declaration;
      }
    }
    return null;
  }

  public boolean isSoft() {
    return true;
  }

  public Object[] getVariants() {
    return new Object[0];
  }

  public String getUnresolvedMessage() {
    return CssBundle.message("css.unknown.font.family", myElement.getText());
  }
}
