// Stand-in for the IDE host's Markdown plug-in: a Markdown ListItem element.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownListItem extends MarkdownCompositePsiElementBase {
  public MarkdownListItem(ASTNode node) {
    super(node);
  }

  /** The item's bullet or number, if it has one. */
  public com.intellij.psi.PsiElement getMarkerElement() {
    com.intellij.psi.PsiElement child = getFirstChild();
    if (child == null) return null;
    com.intellij.psi.tree.IElementType type = child.getNode() == null ? null : child.getNode().getElementType();
    return type == org.intellij.plugins.markdown.lang.MarkdownTokenTypes.LIST_BULLET
           || type == org.intellij.plugins.markdown.lang.MarkdownTokenTypes.LIST_NUMBER ? child : null;
  }
}
