// Stand-in for the IDE host: the base of syntax highlighters.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import java.util.Arrays;
import java.util.Objects;

public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
  /** The keys that are not null. */
  public static TextAttributesKey[] pack(TextAttributesKey... keys) {
    return Arrays.stream(keys).filter(Objects::nonNull).toArray(TextAttributesKey[]::new);
  }
}
