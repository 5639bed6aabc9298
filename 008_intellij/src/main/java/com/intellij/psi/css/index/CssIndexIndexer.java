/*
 * Scans CSS, HTML or XHTML text with a highlighting lexer that drops whitespace tokens, and
 * reports index entries to a CssIndexCallback as a start offset, a one-byte kind and a string.
 * indexValues picks the lexer and the starting mode for the language. indexCss then walks every
 * token, tracks whether it is inside a declaration block, and hands each token to index. Outside
 * blocks, index reports hash and period-identifier selectors. Inside blocks, indexColorValue
 * reports hex colors and rgb() calls, which extractColorComponent turns into hex digits.
 */
package com.intellij.psi.css.index;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xhtml.XHTMLLanguage;
import com.intellij.lexer.FilterLexer;
import com.intellij.lexer.HtmlHighlightingLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.XHtmlHighlightingLexer;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighterLexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssIndexIndexer extends CssIndexProvider {

  @NotNull
  public Language[] getSupportedLanguages() {
    return new Language[]{CssSupportLoader.CSS_FILE_TYPE.getLanguage(), HTMLLanguage.INSTANCE, XHTMLLanguage.INSTANCE };
  }

  /**
   * The language is matched by identity, and any other language indexes nothing. CSS starts with
   * block false, so selectors are collected. HTML and XHTML start with block true, so only color
   * values are collected until a style tag name switches to selector mode.
   */
  public void indexValues(@NotNull final Language language, @NotNull CharSequence input, @NotNull final CssIndexCallback callback){
    if (language == CssSupportLoader.CSS_FILE_TYPE.getLanguage()) {

      Lexer originalLexer = new CssHighlighterLexer();
      final FilterLexer.Filter original_filter = new FilterLexer.Filter() {
        public boolean reject(final IElementType type) {
          // Dropping whitespace lets the look-ahead in index and indexColorValue land on the next
          // real token, such as the identifier after a period.
          return XmlElementType.XML_WHITE_SPACE == type || XmlElementType.XML_REAL_WHITE_SPACE == type;
        }
      };

      FilterLexer lexer = new FilterLexer(originalLexer, original_filter);

      lexer.start(input);
      indexCss(input, callback, lexer, false);
    }
    if (language == HTMLLanguage.INSTANCE || language == XHTMLLanguage.INSTANCE ) {
      Lexer originalLexer = language == HTMLLanguage.INSTANCE ? new HtmlHighlightingLexer() :
                                new XHtmlHighlightingLexer();
      final FilterLexer.Filter original_filter = new FilterLexer.Filter() {
        public boolean reject(final IElementType type) {
          return XmlElementType.XML_WHITE_SPACE == type || XmlElementType.XML_REAL_WHITE_SPACE == type || XmlElementType.TAG_WHITE_SPACE == type;
        }
      };

      FilterLexer lexer = new FilterLexer(originalLexer, original_filter);

      lexer.start(input);
      indexCss(input, callback, lexer, true);
    }
  }


  private static void indexCss(final CharSequence input, final CssIndexCallback callback, final Lexer lexer, boolean block) {
    IElementType tokenType = lexer.getTokenType();
    boolean media = false;
    boolean mediablock = false;
    while(tokenType != null) {
      if (XmlTokenType.XML_TAG_NAME == tokenType) {
        final CharSequence name = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
        if ("style".equalsIgnoreCase(name.toString())) {
          block = false;
        } else if ("body".equalsIgnoreCase(name.toString())) {
          block = true;
        }
      }

      if (tokenType == CssElementTypes.CSS_KEYWORD) {
        final CharSequence value = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
        if ("@media".equalsIgnoreCase(value.toString())) {
          media = true;
        }
      }
      if (tokenType == CssElementTypes.CSS_LBRACE) {
        if (media) {
          mediablock = true;
          media = false;
        } else {
          block = true;
        }
      }
      if (tokenType == CssElementTypes.CSS_RBRACE) {
        if (block) block = false;
        else if (mediablock) mediablock = false;
      }
      // index may advance the lexer itself when it looks past a period, so the advance below
      // continues from wherever it stopped.
      index(lexer, block, input, mediablock, callback);
      lexer.advance();
      tokenType = lexer.getTokenType();
    }
  }

  private static void index(final Lexer lexer, final boolean block, final CharSequence input, boolean mediablock, final CssIndexCallback callback) {
    if (block) {
      indexColorValue(lexer, input, callback);
    } else {

      IElementType tokenType = lexer.getTokenType();
      CharSequence value = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());

      // A hash longer than the bare '#' is reported with kind 0 at the hash offset, minus the '#';
      // e.g. '#main' gives 'main'.
      if (tokenType == CssElementTypes.CSS_HASH && value.length() > 1) {
        callback.index(lexer.getTokenStart(), (byte) 0, value.subSequence(1, value.length()).toString());
      }

      // After a period the lexer moves on one token; an identifier or tag name there is reported
      // with kind 1 at its own offset.
      if (tokenType == CssElementTypes.CSS_PERIOD) {
        lexer.advance();
        tokenType = lexer.getTokenType();
        if (CssElementTypes.CSS_IDENT == tokenType || CssElementTypes.CSS_TAG_NAME == tokenType) {
          value = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
          callback.index(lexer.getTokenStart(), (byte) 1, value.toString());
        }
      }
    }
  }

  /**
   * Reports a hash with kind 2 only if it has six characters after '#'. A three-character form is
   * doubled character by character, e.g. '#abc' becomes 'aabbcc'; other lengths are ignored.
   */
  private static void indexColorValue(final Lexer lexer, final CharSequence input, final CssIndexCallback callback) {
    IElementType tokenType = lexer.getTokenType(); // parse hex_rgb
    CharSequence value = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
    if (tokenType == CssElementTypes.CSS_HASH && value.length() > 1) {
      String hex_value = value.subSequence(1, value.length()).toString();
      if (hex_value.length() == 3) {
        final StringBuffer doubled = new StringBuffer();
        for (int i = 0; i < hex_value.length(); i++) {
          doubled.append(hex_value.charAt(i)).append(hex_value.charAt(i));
        }
        hex_value = doubled.toString();
      }
      if (hex_value.length() == 6) {
        callback.index(lexer.getTokenStart(), (byte) 2, hex_value);
      }
    }

    if (tokenType == CssElementTypes.CSS_FUNCTION_TOKEN) {
      // The function name's offset is kept before the lexer moves, so kind 3 entries point at
      // 'rgb' rather than at its arguments.
      final int functionOffset = lexer.getTokenStart();
      if ("rgb".equalsIgnoreCase(value.toString())) {
        lexer.advance();
        tokenType = lexer.getTokenType();
        if (CssElementTypes.CSS_LPAREN == tokenType) {
          lexer.advance();
          String rgb_hex = extractColorComponent(lexer, input);
          if (rgb_hex != null) {
            callback.index(functionOffset, (byte) 3, rgb_hex);
          }
        }
      }
    }
  }

  /**
   * Reads one number, writes it as at least two lowercase hex digits and, when a comma follows,
   * recurses and appends the rest. A null from any component makes the whole result null. A
   * leading comma is skipped, which is how each recursive call starts. For rgb(255, 0, 50%): 255
   * gives 'ff', 0 gives '0' padded to '00', and 50% gives 50/100*255 = 127.5, truncated to 127 or
   * '7f', so the result is 'ff007f'.
   */
  @Nullable
  private static String extractColorComponent(Lexer lexer, CharSequence input) {
    IElementType tokenType = lexer.getTokenType();
    if (CssElementTypes.CSS_COMMA == tokenType) {
      lexer.advance();
      tokenType = lexer.getTokenType();
    }
    if (CssElementTypes.CSS_NUMBER == tokenType) {
      final CharSequence number = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
      int color_value = 0;
      try {
        // A number that is not an integer, such as '12.5', throws here and yields null.
        color_value = Integer.valueOf(number.toString());
      } catch (NumberFormatException e) {
        return null;
      }
      lexer.advance();
      tokenType = lexer.getTokenType();
      if (CssElementTypes.CSS_PERCENT == tokenType) {
        color_value = (int) (color_value / 100.f * 255);
        lexer.advance();
        tokenType = lexer.getTokenType();
      }
      final String hex_number = Integer.toHexString(color_value);
      final StringBuffer result = new StringBuffer();
      if (hex_number.length() < 2) result.append('0');
      result.append(hex_number);
      // Reading ends at the first token after a component that is not a comma, such as the closing
      // parenthesis.
      if (CssElementTypes.CSS_COMMA != tokenType) return result.toString();
      else {
        final String next_components = extractColorComponent(lexer, input);
        if (next_components != null) return result.toString() + next_components;
        return null;
      }
    }
    return null;
  }



}
