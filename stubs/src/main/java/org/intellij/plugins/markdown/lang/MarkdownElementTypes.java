// Stand-in for the IDE host's Markdown plug-in: the composite element types of a Markdown tree.
package org.intellij.plugins.markdown.lang;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

/**
 * Only these composite types exist here; the plug-in also has types such as BLOCK_QUOTE,
 * CODE_FENCE, EMPH and INLINE_LINK.
 */
public interface MarkdownElementTypes {
  IFileElementType MARKDOWN_FILE = new IFileElementType("MARKDOWN_FILE", MarkdownLanguage.INSTANCE);
  IElementType PARAGRAPH = new MarkdownElementType("PARAGRAPH");
  IElementType ATX_1 = new MarkdownElementType("ATX_1");
  IElementType ATX_2 = new MarkdownElementType("ATX_2");
  IElementType ATX_3 = new MarkdownElementType("ATX_3");
  IElementType ATX_4 = new MarkdownElementType("ATX_4");
  IElementType ATX_5 = new MarkdownElementType("ATX_5");
  IElementType ATX_6 = new MarkdownElementType("ATX_6");
  IElementType UNORDERED_LIST = new MarkdownElementType("UNORDERED_LIST");
  IElementType ORDERED_LIST = new MarkdownElementType("ORDERED_LIST");
  IElementType LIST_ITEM = new MarkdownElementType("LIST_ITEM");
  IElementType HTML_BLOCK = new MarkdownElementType("HTML_BLOCK");
  IElementType TABLE = new MarkdownElementType("TABLE");
  IElementType ROW = new MarkdownElementType("ROW");
  IElementType TABLE_SEPARATOR = new MarkdownElementType("TABLE_SEPARATOR");
  IElementType SHORT_REFERENCE_LINK = new MarkdownElementType("SHORT_REFERENCE_LINK");
}
