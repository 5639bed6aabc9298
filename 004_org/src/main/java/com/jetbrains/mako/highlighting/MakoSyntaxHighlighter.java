/*
 * Maps lexer tokens of Mako templates to color keys for the editor. A static table from token type
 * to TextAttributesKey is filled in two stages. Mako tag, attribute, comment and control-structure
 * tokens are added when the class loads, and Python keyword and single-quoted string tokens when
 * the first instance is built. getTokenHighlights reads this table for the tokens that the
 * highlighting lexer produces. Each key falls back to a default language or HTML color, so a
 * scheme without Mako entries still colors them.
 */
package com.jetbrains.mako.highlighting;

import com.google.common.collect.Maps;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.XmlHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.lexer.MakoFlexLexer;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.PythonDialectsTokenSetProvider;
import com.jetbrains.python.highlighting.PyHighlighter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MakoSyntaxHighlighter extends SyntaxHighlighterBase implements MakoTokenTypes {
  /**
   * Double-checked locking on the volatile flag adds the Python entries exactly once, even when
   * several threads build instances; later constructors skip the block.
   */
  public MakoSyntaxHighlighter() {
    if (!ourInitialized) {
      synchronized (MakoSyntaxHighlighter.class) {
        if (!ourInitialized) {
          // Every keyword token the dialect provider reports gets the Python keyword color;
          // single-quoted strings then get the byte-string color.
          fillMap(ATTRIBUTES, PythonDialectsTokenSetProvider.getInstance().getKeywordTokens(), PyHighlighter.PY_KEYWORD);
          ATTRIBUTES.put(PyTokenTypes.SINGLE_QUOTED_STRING, PyHighlighter.PY_BYTE_STRING);
          ourInitialized = true;
        }
      }
    }
  }

  /**
   * The string names identify the keys in color schemes, and the second argument is the fallback
   * used until a scheme sets the key.
   */
  public static final TextAttributesKey LINE_COMMENT = TextAttributesKey.createTextAttributesKey("MAKO.LINE_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey TAG_ID = TextAttributesKey.createTextAttributesKey("MAKO.TAG_ID", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey CONTROL_STRUCTURE_ID = TextAttributesKey.createTextAttributesKey("MAKO.CONTROL_STRUCTURE_ID",
                                                                                         DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey SUBSTITUTION = TextAttributesKey.createTextAttributesKey("MAKO.SUBSTITUTION",
                                                                               DefaultLanguageHighlighterColors.TEMPLATE_LANGUAGE_COLOR);
  public static final TextAttributesKey ATTRIBUTE_NAME = TextAttributesKey.createTextAttributesKey("MAKO.ATTRIBUTE_NAME",
                                                                                 XmlHighlighterColors.HTML_ATTRIBUTE_NAME);
  public static final TextAttributesKey ATTRIBUTE_VALUE = TextAttributesKey.createTextAttributesKey("MAKO.ATTRIBUTE_VALUE",
                                                                                  XmlHighlighterColors.HTML_ATTRIBUTE_VALUE);
  public static final TextAttributesKey TAG = TextAttributesKey.createTextAttributesKey("MAKO.TAG", DefaultLanguageHighlighterColors.MARKUP_TAG);

  /**
   * Shared by all instances and written only by the static block and the first constructor.
   */
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = Maps.newHashMap();

  static {
    ATTRIBUTES.put(COMMENT, LINE_COMMENT);
    ATTRIBUTES.put(MAKO_TAG_NAME, TAG_ID);
    ATTRIBUTES.put(CONTROL_STRUCTURE, CONTROL_STRUCTURE_ID);
    ATTRIBUTES.put(CONTROL_STRUCTURE_END, CONTROL_STRUCTURE_ID);
    ATTRIBUTES.put(ATTR_NAME, ATTRIBUTE_NAME);
    // The "=" between attribute and value shares the attribute-name color; both delimiters and
    // ATTR_ID share the value color.
    ATTRIBUTES.put(MAKO_EQ, ATTRIBUTE_NAME);
    ATTRIBUTES.put(ATTR_VALUE, ATTRIBUTE_VALUE);
    ATTRIBUTES.put(ATTR_END_DELIM, ATTRIBUTE_VALUE);
    ATTRIBUTES.put(ATTR_START_DELIM, ATTRIBUTE_VALUE);
    ATTRIBUTES.put(ATTR_ID, ATTRIBUTE_VALUE);
    // All five tag punctuation tokens share TAG, while the name between them gets TAG_ID.
    ATTRIBUTES.put(MAKO_TAG_START, TAG);
    ATTRIBUTES.put(MAKO_TAG_END, TAG);
    ATTRIBUTES.put(MAKO_END_TAG_START, TAG);
    ATTRIBUTES.put(TAG_END, TAG);
    ATTRIBUTES.put(EMPTY_TAG_END, TAG);
  }

  /**
   * Its initializer runs after the static block above, because static initializers run in textual
   * order, so that block must not set it.
   */
  private static volatile boolean ourInitialized = false;

  @NotNull
  public TextAttributesKey[] getTokenHighlights(final IElementType tokenType) {
    // A token missing from the map gives null, which pack turns into an empty array, leaving that
    // token with default coloring.
    return pack(ATTRIBUTES.get(tokenType));
  }

  @Override
  @NotNull
  public Lexer getHighlightingLexer() {
    // Returns a new lexer on each call, so callers never share lexer state.
    return new MakoFlexLexer();
  }
}
