/*
 * Registers reference providers for SCSS files: the inherited CSS ones, then SCSS-specific ones.
 * Variable and include elements reach SCSSReferenceProvider by element type alone. CSS tokens and
 * strings accepted by SCSSReferenceFilter reach it as well. The overridden CSS hook routes tokens,
 * strings and functions through the same filter to the stock CssReferenceProvider, and the XML
 * hook is overridden to add nothing.
 */
package org.jetbrains.plugins.scss.references;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.css.CssPseudoClass;
import com.intellij.psi.css.CssReferenceContributor;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.css.impl.util.CssReferenceProvider;
import com.intellij.psi.filters.position.FilterPattern;

import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.SCSSFileType;

public class SCSSReferenceContributor extends CssReferenceContributor {
  @Override
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    // Base-class registration runs before the SCSS-specific providers are added.
    super.registerReferenceProviders(registrar);
    registerSCSSReferenceProviders(registrar);
  }

  private void registerSCSSReferenceProviders(PsiReferenceRegistrar registrar) {
    SCSSReferenceFilter elementFilter = new SCSSReferenceFilter();
    SCSSReferenceProvider scssReferenceProvider = new SCSSReferenceProvider();

    // No filter applies here; matching the element type is enough.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement().withElementType(SCSSElementTypes.SCSS_VARIABLE),
                                        scssReferenceProvider);
    registrar.registerReferenceProvider(PlatformPatterns.psiElement().withElementType(SCSSElementTypes.SCSS_INCLUDE),
                                        scssReferenceProvider);

    // Tokens and strings that pass the filter can also receive CssReferenceProvider from
    // registerCssReferenceProviders, so they may carry references from both providers.
    registrar.registerReferenceProvider(
      PlatformPatterns.psiElement(CssTreeElementFactory.CssTokenImpl.class).and(new FilterPattern(elementFilter)),
      scssReferenceProvider);
    registrar.registerReferenceProvider(
      PlatformPatterns.psiElement(CssString.class).and(new FilterPattern(elementFilter)),
      scssReferenceProvider
    );
  }

  @Override
  protected void registerXmlReferenceProviders(PsiReferenceRegistrar registrar) {
  }

  @Override
  protected void registerCssReferenceProviders(PsiReferenceRegistrar registrar) {
    // Each registration method builds its own filter instance; the filter keeps no state between
    // calls.
    SCSSReferenceFilter elementFilter = new SCSSReferenceFilter();
    CssReferenceProvider cssProvider = new CssReferenceProvider();

    registrar.registerReferenceProvider(
      PlatformPatterns.psiElement(CssTreeElementFactory.CssTokenImpl.class).and(new FilterPattern(elementFilter)),
      cssProvider
    );

    registrar.registerReferenceProvider(
      PlatformPatterns.psiElement(CssString.class).and(new FilterPattern(elementFilter)),
      cssProvider
    );

    registrar.registerReferenceProvider(
      PlatformPatterns.psiElement(CssFunction.class).and(new FilterPattern(elementFilter)),
      cssProvider
    );
  }

  private class SCSSReferenceFilter extends CssReferenceProvider.CssReferenceFilter {

    @Override
    public boolean isAcceptable(Object element, PsiElement context) {
      // The element is cast to PSI without a check, and anything outside an SCSS file is rejected
      // before any other test.
      PsiElement psi = (PsiElement)element;
      FileType fileType = psi.getContainingFile().getFileType();
      if (fileType != SCSSFileType.SCSS) {
        return false;
      }

      if (element instanceof CssTreeElementFactory.CssTokenImpl) {
        PsiElement parent = psi.getParent();

        // Tokens count when they sit in a declaration, a selector, a class, an ID or a
        // pseudo-class, or when a term list is one or two levels above their parent. The chained
        // getParent calls expect the parent and grandparent to exist.
        if (parent instanceof CssDeclaration || 
            parent.getParent() instanceof CssTermList ||
            parent.getParent().getParent() instanceof CssTermList ||
            parent instanceof CssSimpleSelector ||
            parent instanceof CssClass ||
            parent instanceof CssIdSelector ||
            parent instanceof CssPseudoClass) {
          return true;
        }

        if (parent instanceof CssUri) {
          return true;
        }
      }
      else if ((element instanceof CssString && CssReferenceProvider.isCssUrlString((CssString)element)) || element instanceof CssUri) {
        return true;
      }
      else if (element instanceof CssFunction) {
        return true;
      }

      return false;
    }
  }
}
