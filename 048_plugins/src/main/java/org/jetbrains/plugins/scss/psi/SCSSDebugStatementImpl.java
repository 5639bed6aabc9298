/*
 * The node of SCSS_DEBUG_STATEMENT; accept sends SCSS visitors to visitSCSSDebugStatement and any
 * other visitor to the CompositePsiElement default.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import org.jetbrains.plugins.scss.SCSSElementTypes;

/**
 * A @debug statement.
 */
public class SCSSDebugStatementImpl extends CompositePsiElement {
  protected SCSSDebugStatementImpl() {
    super(SCSSElementTypes.SCSS_DEBUG_STATEMENT);
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof SCSSElementVisitor) ((SCSSElementVisitor)visitor).visitSCSSDebugStatement(this);
    else super.accept(visitor);
  }
}
