/*
 * Registers references in two protected steps that a subclass can override or extend. The first
 * ties one CssReferenceProvider, behind one shared filter, to three element kinds; the second ties
 * the HTML link provider to XML attribute values.
 */
package com.intellij.psi.css;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.css.impl.util.CssInHtmlLinkReferenceProvider;
import com.intellij.psi.css.impl.util.CssReferenceProvider;
import com.intellij.psi.filters.position.FilterPattern;
import com.intellij.psi.xml.XmlAttributeValue;

/**
 * Registers the CSS reference providers: CssReferenceProvider for the tokens, strings and functions that
 * CssReferenceProvider.CssReferenceFilter accepts, then the providers for CSS named from HTML.
 */
public class CssReferenceContributor extends PsiReferenceContributor {
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    registerCssReferenceProviders(registrar);
    registerXmlReferenceProviders(registrar);
  }

  protected void registerCssReferenceProviders(PsiReferenceRegistrar registrar) {
    // One filter and one provider instance serve all three registrations, so each element kind
    // goes through the same acceptance test and the same provider.
    final CssReferenceProvider.CssReferenceFilter elementFilter = new CssReferenceProvider.CssReferenceFilter();
    final CssReferenceProvider cssProvider = new CssReferenceProvider();

    registrar.registerReferenceProvider(
      PlatformPatterns.psiElement(CssTreeElementFactory.CssTokenImpl.class).and(new FilterPattern(elementFilter)), cssProvider);
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(CssString.class).and(new FilterPattern(elementFilter)), cssProvider);
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(CssFunction.class).and(new FilterPattern(elementFilter)), cssProvider);
  }

  /**
   * The references from HTML to style sheets: a link tag's href.
   */
  protected void registerXmlReferenceProviders(PsiReferenceRegistrar registrar) {
    // The pattern sets no condition on the attribute or its tag, so every XML attribute value
    // reaches this provider.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(XmlAttributeValue.class), new CssInHtmlLinkReferenceProvider());
  }
}
