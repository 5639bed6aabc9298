// Stand-in for the IDE host's Markdown plug-in: the token types of Markdown.
package org.intellij.plugins.markdown.lang;

import com.intellij.psi.tree.IElementType;

/**
 * The plug-in has many more token types, such as EMPH and BACKTICK.
 */
public interface MarkdownTokenTypes {
  IElementType TEXT = new MarkdownElementType("TEXT");
  IElementType ATX_HEADER = new MarkdownElementType("ATX_HEADER");
  IElementType LIST_BULLET = new MarkdownElementType("LIST_BULLET");
  IElementType LIST_NUMBER = new MarkdownElementType("LIST_NUMBER");
  IElementType LBRACKET = new MarkdownElementType("[");
  IElementType RBRACKET = new MarkdownElementType("]");
  IElementType HTML_BLOCK_CONTENT = new MarkdownElementType("HTML_BLOCK_CONTENT");
  IElementType TABLE_ROW_TEXT = new MarkdownElementType("TABLE_ROW_TEXT");
}
