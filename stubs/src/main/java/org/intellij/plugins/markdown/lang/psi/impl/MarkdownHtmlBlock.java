// Stand-in for the IDE host's Markdown plug-in: a Markdown HtmlBlock element.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownHtmlBlock extends MarkdownCompositePsiElementBase {
  public MarkdownHtmlBlock(ASTNode node) {
    super(node);
  }
}
