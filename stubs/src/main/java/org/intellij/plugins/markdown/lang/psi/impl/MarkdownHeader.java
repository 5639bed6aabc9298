// Stand-in for the IDE host's Markdown plug-in: a Markdown Header element.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownHeader extends MarkdownCompositePsiElementBase {
  public MarkdownHeader(ASTNode node) {
    super(node);
  }

  /** The level of the header: the number of its leading # marks. */
  public int getLevel() {
    String type = getNode().getElementType().toString();
    return type.charAt(type.length() - 1) - '0';
  }

  @Override
  protected void accept(MarkdownElementVisitor visitor) {
    visitor.visitHeader(this);
  }
}
