// Stand-in for the IDE host's Markdown plug-in: an element or token type of Markdown.
package org.intellij.plugins.markdown.lang;

import com.intellij.psi.tree.IElementType;

public class MarkdownElementType extends IElementType {
  public MarkdownElementType(String debugName) {
    super(debugName, MarkdownLanguage.INSTANCE);
  }

  /** The Markdown type of a tree's element type: here the tree is built with the Markdown types themselves. */
  public static IElementType markdownType(IElementType type) {
    return type;
  }
}
