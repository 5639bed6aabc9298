/*
 * Tree element of type SCSS_VARIABLE_DECLARATION; it gives its named-element superclass a token
 * set holding only the VARIABLE token and sends SCSS visitors to their declaration callback.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.tree.TokenSet;
import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;

/**
 * A variable declaration ($name: value).
 */
public class SCSSVariableDeclarationImpl extends SCSSNamedElementImpl {
  public SCSSVariableDeclarationImpl() {
    super(SCSSElementTypes.SCSS_VARIABLE_DECLARATION, TokenSet.create(SCSSTokenTypes.VARIABLE));
  }

  protected void acceptSCSS(SCSSElementVisitor visitor) {
    visitor.visitSCSSVariableDeclaration(this);
  }
}
