package com.intellij.psi.css;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/**
 * Gives the property descriptors and the selector documentation of one kind of style sheet.
 */
public abstract class CssElementDescriptorProvider {
  public static final ExtensionPointName<CssElementDescriptorProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.css.elementDescriptorProvider");

  /** True when the provider serves the style sheet the element stands in. */
  public abstract boolean isMyContext(PsiElement context);

  public abstract CssPropertyDescriptor getPropertyDescriptor(String propertyName, PsiElement context);

  /** True when the text may name an element that a selector matches. */
  public abstract boolean isPossibleSelector(String selector, PsiElement context);

  /** True for plain CSS (HTML documents). */
  public abstract boolean providesClassicCss();

  public abstract String generateDocForSelector(String selector, PsiElement context);

  public abstract PsiElement getDocumentationElementForSelector(String selector, PsiElement context);
}
