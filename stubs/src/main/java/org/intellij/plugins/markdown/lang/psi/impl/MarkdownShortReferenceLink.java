// Stand-in for the IDE host's Markdown plug-in: a Markdown ShortReferenceLink element.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownShortReferenceLink extends MarkdownCompositePsiElementBase {
  public MarkdownShortReferenceLink(ASTNode node) {
    super(node);
  }
}
