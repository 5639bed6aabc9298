// Stand-in for the IDE host's Markdown plug-in: a Markdown ListItem element.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownListItem extends MarkdownCompositePsiElementBase {
  public MarkdownListItem(ASTNode node) {
    super(node);
  }
}
