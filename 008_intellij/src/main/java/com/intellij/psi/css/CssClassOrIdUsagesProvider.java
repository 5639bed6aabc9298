package com.intellij.psi.css;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/**
 * Tells whether a place in another language uses a CSS class or id (com.intellij.css.classOrIdUsagesProvider).
 */
public interface CssClassOrIdUsagesProvider {
  ExtensionPointName<CssClassOrIdUsagesProvider> EXTENSION_POINT_NAME =
    new ExtensionPointName<CssClassOrIdUsagesProvider>("com.intellij.css.classOrIdUsagesProvider", CssClassOrIdUsagesProvider.class);

  /** True when the element, at the offset, uses the class or id selector. */
  boolean isUsage(PsiElement selector, PsiElement element, int offsetInElement);
}
