/*
 * Colors Jinja2 tokens in the editor by mapping each token type to a Django template color key. A
 * static table is filled once, when the class loads. The highlighting lexer produces the tokens,
 * and each token type is looked up in that table. Jinja2 reuses the Django token types and colors
 * and adds only a float literal type, which is colored like an integer.
 */
package com.jetbrains.jinja2.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.lang.template.highlighting.DjangoTemplateHighlighterColors;
import com.jetbrains.jinja2.lexer.Jinja2Lexer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.AND;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.AS;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.DJANGO_COMMENT;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.DJANGO_COMMENT_END;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.DJANGO_COMMENT_START;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.DJANGO_TAG_END;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.DJANGO_TAG_NAME;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.DJANGO_TAG_START;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.DOUBLE_QUOTED_STRING_LITERAL;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.I18N_STRING_LITERAL;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.ID;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.IN;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.INT_LITERAL;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.NOT;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.OR;
import static com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes.SINGLE_QUOTED_STRING_LITERAL;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.FLOAT_LITERAL;

public class Jinja2SyntaxHighlighter extends SyntaxHighlighterBase {
  /**
   * Written only by register during class initialization and only read after that, by
   * getTokenHighlights.
   */
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<IElementType, TextAttributesKey>();
  static {
    // The comment body and both of its delimiters share one key, so a whole comment shows in a
    // single color.
    register(DJANGO_COMMENT, DjangoTemplateHighlighterColors.DJANGO_COMMENT);
    register(DJANGO_COMMENT_START, DjangoTemplateHighlighterColors.DJANGO_COMMENT);
    register(DJANGO_COMMENT_END, DjangoTemplateHighlighterColors.DJANGO_COMMENT);

    // The start and end delimiters share one key, while the tag name gets its own, so the name
    // stands out from the braces around it.
    register(DJANGO_TAG_START, DjangoTemplateHighlighterColors.DJANGO_TAG_START_END);
    register(DJANGO_TAG_END, DjangoTemplateHighlighterColors.DJANGO_TAG_START_END);
    register(DJANGO_TAG_NAME, DjangoTemplateHighlighterColors.DJANGO_TAG_NAME);

    register(ID, DjangoTemplateHighlighterColors.DJANGO_ID);
    // The word operators share the keyword color. Jinja2-only tokens such as IS, the brackets and
    // the arithmetic operators are not registered, so they get no color of their own.
    register(IN, DjangoTemplateHighlighterColors.DJANGO_KEYWORD);
    register(OR, DjangoTemplateHighlighterColors.DJANGO_KEYWORD);
    register(AND, DjangoTemplateHighlighterColors.DJANGO_KEYWORD);
    register(NOT, DjangoTemplateHighlighterColors.DJANGO_KEYWORD);
    register(AS, DjangoTemplateHighlighterColors.DJANGO_KEYWORD);

    register(DOUBLE_QUOTED_STRING_LITERAL, DjangoTemplateHighlighterColors.DJANGO_STRING_LITERAL);
    register(I18N_STRING_LITERAL, DjangoTemplateHighlighterColors.DJANGO_STRING_LITERAL);
    register(SINGLE_QUOTED_STRING_LITERAL, DjangoTemplateHighlighterColors.DJANGO_STRING_LITERAL);
    register(INT_LITERAL, DjangoTemplateHighlighterColors.DJANGO_NUMBER);

    // The float token comes from the Jinja2 token types rather than the Django ones, and uses the
    // same number key as integers.
    register(FLOAT_LITERAL, DjangoTemplateHighlighterColors.DJANGO_NUMBER);
  }

  @NotNull
  public Lexer getHighlightingLexer() {
    // A new lexer is returned on each call because a lexer keeps position state while it scans.
    return new Jinja2Lexer();
  }

  @NotNull
  public TextAttributesKey[] getTokenHighlights(final IElementType tokenType) {
    // An unregistered type, such as LPAR, gets null from the map, and pack turns null into an
    // empty array, so the token keeps the default text color.
    return pack(ATTRIBUTES.get(tokenType));
  }

  /**
   * A second call for the same token type replaces the earlier key.
   */
  private static void register(final IElementType tokenType, final TextAttributesKey key) {
    ATTRIBUTES.put(tokenType, key);
  }
}
