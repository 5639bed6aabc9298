// Stand-in for the IDE host: the XML highlighter's colours for embedded languages.
package com.intellij.ide.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;

import java.util.Map;

public class XmlFileHighlighter {
  public static void registerEmbeddedTokenAttributes(Map<IElementType, TextAttributesKey> keys1, Map<IElementType, TextAttributesKey> keys2) {
  }
}
