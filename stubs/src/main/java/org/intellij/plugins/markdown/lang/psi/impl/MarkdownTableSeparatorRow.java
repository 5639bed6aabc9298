// Stand-in for the IDE host's Markdown plug-in: a Markdown TableSeparatorRow element.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownTableSeparatorRow extends MarkdownCompositePsiElementBase {
  public MarkdownTableSeparatorRow(ASTNode node) {
    super(node);
  }
}
