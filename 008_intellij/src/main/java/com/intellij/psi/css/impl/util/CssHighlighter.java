/*
 * Maps CSS lexer token types to text attribute keys for syntax highlighting. Each CSS key is
 * created with default attributes borrowed from HTML or general syntax colours, so CSS tokens look
 * like the matching HTML or language parts until a scheme overrides them. A static initializer
 * builds two tables. keys1 covers every listed token, including comments and the CDO/CDC markers.
 * keys2 repeats all keys1 entries except those three. The same pair is registered with the HTML
 * and XML file highlighters for CSS embedded there, and getTokenHighlights layers the two entries
 * for a token.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.ide.highlighter.HtmlFileHighlighter;
import com.intellij.ide.highlighter.XmlFileHighlighter;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.SyntaxHighlighterColors;
import com.intellij.openapi.editor.XmlHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CssHighlighter extends SyntaxHighlighterBase {
  /**
   * Identifiers, tag names and functions all default to the HTML tag name attributes.
   */
  static final TextAttributesKey CSS_IDENT = TextAttributesKey.createTextAttributesKey("CSS.IDENT", XmlHighlighterColors.HTML_TAG_NAME.getDefaultAttributes());
  static final TextAttributesKey CSS_COMMENT = TextAttributesKey.createTextAttributesKey("CSS.COMMENT", XmlHighlighterColors.HTML_COMMENT.getDefaultAttributes());
  static final TextAttributesKey CSS_PROPERTY_NAME = TextAttributesKey.createTextAttributesKey("CSS.PROPERTY_NAME", XmlHighlighterColors.HTML_ATTRIBUTE_NAME.getDefaultAttributes());
  static final TextAttributesKey CSS_PROPERTY_VALUE = TextAttributesKey.createTextAttributesKey("CSS.PROPERTY_VALUE", XmlHighlighterColors.HTML_ATTRIBUTE_VALUE.getDefaultAttributes());
  static final TextAttributesKey CSS_TAG_NAME = TextAttributesKey.createTextAttributesKey("CSS.TAG_NAME", XmlHighlighterColors.HTML_TAG_NAME.getDefaultAttributes());
  static final TextAttributesKey CSS_STRING = TextAttributesKey.createTextAttributesKey("CSS.STRING", SyntaxHighlighterColors.STRING.getDefaultAttributes());
  static final TextAttributesKey CSS_NUMBER = TextAttributesKey.createTextAttributesKey("CSS.NUMBER", SyntaxHighlighterColors.NUMBER.getDefaultAttributes());
  static final TextAttributesKey CSS_KEYWORD = TextAttributesKey.createTextAttributesKey("CSS.KEYWORD", SyntaxHighlighterColors.KEYWORD.getDefaultAttributes());
  static final TextAttributesKey CSS_FUNCTION = TextAttributesKey.createTextAttributesKey("CSS.FUNCTION", XmlHighlighterColors.HTML_TAG_NAME.getDefaultAttributes());
  /**
   * The only key here visible outside the package.
   */
  public static final TextAttributesKey CSS_URL = TextAttributesKey.createTextAttributesKey("CSS.URL", XmlHighlighterColors.HTML_ATTRIBUTE_VALUE.getDefaultAttributes());
  
  /**
   * Primary attribute for each token type; a type absent from it gives null.
   */
  private static final Map<IElementType, TextAttributesKey> keys1;
  /**
   * Second attribute layered on the first; it has no comment or CDO/CDC entries, so those tokens
   * get only their keys1 attribute.
   */
  private static final Map<IElementType, TextAttributesKey> keys2;

  static {
    keys1 = new HashMap<IElementType, TextAttributesKey>();
    keys2 = new HashMap<IElementType, TextAttributesKey>();

    // The CDO and CDC markers, written <!-- and --> in CSS, share the HTML comment colour rather
    // than CSS_COMMENT.
    keys1.put(CssElementTypes.CSS_CDO, XmlHighlighterColors.HTML_COMMENT);
    keys1.put(CssElementTypes.CSS_CDC, XmlHighlighterColors.HTML_COMMENT);
    keys1.put(CssElementTypes.CSS_COMMENT, CSS_COMMENT);
    // Hash tokens are coloured the same as identifiers.
    keys1.put(CssElementTypes.CSS_HASH, CSS_IDENT);
    keys1.put(CssElementTypes.CSS_IDENT, CSS_IDENT);

    keys1.put(CssElementTypes.CSS_PROPERTY_NAME, CSS_PROPERTY_NAME);
    keys1.put(CssElementTypes.CSS_PROPERTY_VALUE, CSS_PROPERTY_VALUE);

    keys1.put(CssElementTypes.CSS_TAG_NAME, CSS_TAG_NAME);
    keys1.put(CssElementTypes.CSS_KEYWORD, CSS_KEYWORD);

    keys1.put(CssElementTypes.CSS_STRING_TOKEN, CSS_STRING);
    keys1.put(CssElementTypes.CSS_NUMBER, CSS_NUMBER);
    keys1.put(CssElementTypes.CSS_FUNCTION_TOKEN, CSS_FUNCTION);
    // The URI start token is coloured like a function token.
    keys1.put(CssElementTypes.CSS_URI_START, CSS_FUNCTION);
    keys1.put(CssElementTypes.CSS_URL, CSS_URL);
    
    keys2.put(CssElementTypes.CSS_HASH, CSS_IDENT);
    keys2.put(CssElementTypes.CSS_IDENT, CSS_IDENT);
    keys2.put(CssElementTypes.CSS_PROPERTY_NAME, CSS_PROPERTY_NAME);
    keys2.put(CssElementTypes.CSS_PROPERTY_VALUE, CSS_PROPERTY_VALUE);
    keys2.put(CssElementTypes.CSS_TAG_NAME, CSS_TAG_NAME);
    keys2.put(CssElementTypes.CSS_KEYWORD, CSS_KEYWORD);
    keys2.put(CssElementTypes.CSS_STRING_TOKEN, CSS_STRING);
    keys2.put(CssElementTypes.CSS_NUMBER, CSS_NUMBER);
    keys2.put(CssElementTypes.CSS_FUNCTION_TOKEN, CSS_FUNCTION);
    keys2.put(CssElementTypes.CSS_URI_START, CSS_FUNCTION);
    keys2.put(CssElementTypes.CSS_URL, CSS_URL);

    // Runs once when the class loads, giving the HTML and XML highlighters both tables so CSS
    // embedded in their files gets the same colours.
    HtmlFileHighlighter.registerEmbeddedTokenAttributes(keys1, keys2);
    XmlFileHighlighter.registerEmbeddedTokenAttributes(keys1, keys2);
  }

  /**
   * Returns a new highlighting lexer on each call.
   */
  @NotNull public Lexer getHighlightingLexer() {
    final CssHighlighterLexer result = new CssHighlighterLexer();
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/intellij/psi/css/impl/util/CssHighlighter.getHighlightingLexer must not return null");
    }
    return result;
  }

  /**
   * Combines the keys1 and keys2 entries for the type into one array. For CSS_IDENT both tables
   * give CSS_IDENT, and for a type in neither table both arguments are null.
   */
  @NotNull public TextAttributesKey[] getTokenHighlights(IElementType type) {
    final TextAttributesKey[] result = pack(keys1.get(type), keys2.get(type));
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/intellij/psi/css/impl/util/CssHighlighter.getTokenHighlights must not return null");
    }
    return result;
  }
}
