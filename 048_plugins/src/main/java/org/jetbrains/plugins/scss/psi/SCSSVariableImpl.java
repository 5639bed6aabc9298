package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.tree.TokenSet;
import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;

/**
 * A variable used in a value ($name).
 */
public class SCSSVariableImpl extends SCSSNamedElementImpl {
  public SCSSVariableImpl() {
    super(SCSSElementTypes.SCSS_VARIABLE, TokenSet.create(SCSSTokenTypes.VARIABLE));
  }

  protected void acceptSCSS(SCSSElementVisitor visitor) {
    visitor.visitSCSSVariable(this);
  }
}
