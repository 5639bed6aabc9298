/*
 * PSI node for an SCSS extend statement. The tree element factory creates it for the extend
 * element type.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SCSSElementTypes;

public class SCSSExtendStatementImpl extends CompositePsiElement {

  protected SCSSExtendStatementImpl() {
    super(SCSSElementTypes.SCSS_EXTEND_STATEMENT);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only SCSS-aware visitors get the specific callback. Any other visitor takes the generic
    // composite path.
    if (visitor instanceof SCSSElementVisitor) {
      ((SCSSElementVisitor) visitor).visitSCSSExtendStatement(this);
    } else {
      super.accept(visitor);
    }
  }
}
