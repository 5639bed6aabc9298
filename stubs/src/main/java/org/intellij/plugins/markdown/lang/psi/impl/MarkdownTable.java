// Stand-in for the IDE host's Markdown plug-in: a Markdown Table element.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownTable extends MarkdownCompositePsiElementBase {
  public MarkdownTable(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(MarkdownElementVisitor visitor) {
    visitor.visitTable(this);
  }
}
