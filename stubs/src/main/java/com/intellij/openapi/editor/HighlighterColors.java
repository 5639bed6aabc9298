// Stand-in for the IDE host: the colour keys every language shares.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public class HighlighterColors {
  public static final TextAttributesKey TEXT = TextAttributesKey.createTextAttributesKey("TEXT");
}
