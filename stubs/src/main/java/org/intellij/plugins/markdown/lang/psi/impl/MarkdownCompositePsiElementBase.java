// Stand-in for the IDE host's Markdown plug-in: the base of Markdown's composite elements; its children are the
// composite ones, as for every PSI element over a composite node.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.model.psi.PsiExternalReferenceHost;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElement;

public class MarkdownCompositePsiElementBase extends ASTWrapperPsiElement implements MarkdownPsiElement, PsiExternalReferenceHost {
  public MarkdownCompositePsiElementBase(ASTNode node) {
    super(node);
  }

  @Override
  public PsiElement[] getChildren() {
    return getCompositeChildren().toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof MarkdownElementVisitor) accept((MarkdownElementVisitor)visitor);
    else visitor.visitElement(this);
  }

  protected void accept(MarkdownElementVisitor visitor) {
    visitor.visitElement(this);
  }
}
