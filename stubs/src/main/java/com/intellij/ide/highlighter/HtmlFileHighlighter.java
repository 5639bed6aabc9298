// Stand-in for the IDE host: the HTML highlighter's colours for embedded languages.
package com.intellij.ide.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;

import java.util.Map;

public class HtmlFileHighlighter {
  public static void registerEmbeddedTokenAttributes(Map<IElementType, TextAttributesKey> keys1, Map<IElementType, TextAttributesKey> keys2) {
  }
}
