/*
 * PSI node for an SCSS while statement. The tree element factory creates it for the while element
 * type.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SCSSElementTypes;

public class SCSSWhileStatementImpl extends CompositePsiElement {

  protected SCSSWhileStatementImpl() {
    super(SCSSElementTypes.SCSS_WHILE_STATEMENT);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only SCSS-aware visitors get the specific callback. Any other visitor takes the generic
    // composite path.
    if (visitor instanceof SCSSElementVisitor) {
      ((SCSSElementVisitor) visitor).visitSCSSWhileStatement(this);
    } else {
      super.accept(visitor);
    }
  }
}
