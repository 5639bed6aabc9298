/*
 * Composite tree element of type SCSS_WARN_STATEMENT; it sends SCSS visitors to their
 * warn-statement callback and leaves every other visitor to the default composite-element
 * handling.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import org.jetbrains.plugins.scss.SCSSElementTypes;

/**
 * A @warn statement.
 */
public class SCSSWarnStatementImpl extends CompositePsiElement {
  protected SCSSWarnStatementImpl() {
    super(SCSSElementTypes.SCSS_WARN_STATEMENT);
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof SCSSElementVisitor) ((SCSSElementVisitor)visitor).visitSCSSWarnStatement(this);
    else super.accept(visitor);
  }
}
