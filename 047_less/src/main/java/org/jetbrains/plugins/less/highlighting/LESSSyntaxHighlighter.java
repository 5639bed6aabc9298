/*
 * Syntax highlighter for LESS that reuses CSS highlighting and adds a bold, colored style for
 * variables. Text is split into tokens by LESSHighlightingLexer; LESS comments are styled like CSS
 * comments, variables get the VARIABLE key, and every other token is passed to the CSS
 * highlighter.
 */
package org.jetbrains.plugins.less.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighter;
import com.intellij.psi.tree.IElementType;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.lexer.LESSHighlightingLexer;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;

/**
 * LESS syntax highlighter
 */
public class LESSSyntaxHighlighter extends CssHighlighter implements LESSTokenTypes {
  @NonNls static final String VARIABLE_ID = "LESS_VARIABLE";

  //  VARIABLES
  public static final TextAttributes VARIABLE_DEFAULT_ATTRS;
  public static final TextAttributesKey VARIABLE;
  static {
    // Clones the default text attributes so that setting bold and a color does not change the
    // shared TEXT defaults.
    VARIABLE_DEFAULT_ATTRS = HighlighterColors.TEXT.getDefaultAttributes().clone();
    VARIABLE_DEFAULT_ATTRS.setFontType(Font.BOLD);
    VARIABLE_DEFAULT_ATTRS.setForegroundColor(new Color(0x660E7A));
    // The key is created after the attributes are set, so it picks up bold and the color as its
    // defaults.
    VARIABLE = TextAttributesKey.createTextAttributesKey(VARIABLE_ID, VARIABLE_DEFAULT_ATTRS);
  }
  
  @NotNull
  public Lexer getHighlightingLexer() {
    return new LESSHighlightingLexer();
  }

  @Override
  @NotNull
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // COMMENT is mapped to CSS_COMMENT by calling this method again, which then takes the else
    // branch and asks the CSS highlighter.
    if (tokenType == COMMENT) {
      final TextAttributesKey[] others = getTokenHighlights(CssElementTypes.CSS_COMMENT);
      if (others != null) return others;
    } else if (tokenType == LESSTokenTypes.VARIABLE) {
      return new TextAttributesKey[]{VARIABLE};
    }
    else {
      final TextAttributesKey[] others = super.getTokenHighlights(tokenType);
      if (others != null) return others;
    }
    // Reached only when the CSS highlighter returns null, either for a comment or for any other
    // token.
    throw new IllegalStateException("@NotNull method org/jetbrains/plugins/less/highlighting/LESSSyntaxHighlighter.getTokenHighlights must not return null");
  }
}
