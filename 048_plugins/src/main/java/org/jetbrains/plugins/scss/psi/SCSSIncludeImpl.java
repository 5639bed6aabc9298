/*
 * An SCSS_INCLUDE node named by its first CSS_IDENT or CSS_FUNCTION_TOKEN child; SCSS visitors
 * reach visitSCSSInclude, where SCSSUnresolvedMixinInspection checks it.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.plugins.scss.SCSSElementTypes;

/**
 * A mixin call (@include name(...)).
 */
public class SCSSIncludeImpl extends SCSSNamedElementImpl {
  public SCSSIncludeImpl() {
    super(SCSSElementTypes.SCSS_INCLUDE, TokenSet.create(CssElementTypes.CSS_IDENT, CssElementTypes.CSS_FUNCTION_TOKEN));
  }

  protected void acceptSCSS(SCSSElementVisitor visitor) {
    visitor.visitSCSSInclude(this);
  }
}
