// Stand-in for the IDE host's Markdown plug-in: a Markdown TableRow element.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownTableRow extends MarkdownCompositePsiElementBase {
  public MarkdownTableRow(ASTNode node) {
    super(node);
  }
}
