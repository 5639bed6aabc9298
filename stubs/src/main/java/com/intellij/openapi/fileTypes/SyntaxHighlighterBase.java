// Stand-in for the IDE host: the base of syntax highlighters.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import java.util.Arrays;
import java.util.Objects;

public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
  /** The keys that are not null. */
  /** Puts the key in the map for each type of the set. */
  protected static void fillMap(java.util.Map<com.intellij.psi.tree.IElementType, TextAttributesKey> map, com.intellij.psi.tree.TokenSet keys, TextAttributesKey value) {
    for (com.intellij.psi.tree.IElementType type : keys.getTypes()) map.put(type, value);
  }

  public static TextAttributesKey[] pack(TextAttributesKey... keys) {
    return Arrays.stream(keys).filter(Objects::nonNull).toArray(TextAttributesKey[]::new);
  }
}
