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

  /** Gives the variable the name (with its '$'). */
  public SCSSVariableImpl setName(String name) {
    ((com.intellij.psi.impl.source.tree.LeafElement)getNamedElement().getNode()).replaceWithText(name);
    return this;
  }

  protected void acceptSCSS(SCSSElementVisitor visitor) {
    visitor.visitSCSSVariable(this);
  }
}
