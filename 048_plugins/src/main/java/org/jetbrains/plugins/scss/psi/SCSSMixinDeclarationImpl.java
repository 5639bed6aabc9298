/*
 * An SCSS_MIXIN_DECLARATION node, named like an include by its first CSS_IDENT or
 * CSS_FUNCTION_TOKEN child; SCSS visitors reach visitSCSSMixinDeclaration through acceptSCSS.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.plugins.scss.SCSSElementTypes;

/**
 * A mixin declaration (@mixin name(...) { ... }).
 */
public class SCSSMixinDeclarationImpl extends SCSSNamedElementImpl {
  public SCSSMixinDeclarationImpl() {
    super(SCSSElementTypes.SCSS_MIXIN_DECLARATION, TokenSet.create(CssElementTypes.CSS_IDENT, CssElementTypes.CSS_FUNCTION_TOKEN));
  }

  protected void acceptSCSS(SCSSElementVisitor visitor) {
    visitor.visitSCSSMixinDeclaration(this);
  }
}
