package com.intellij.psi.css.impl.util;

import com.intellij.lexer.DelegateLexer;
import com.intellij.lexer.Lexer;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.lexing.CssLexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The lexer of the CSS highlighter: the CSS lexer's tokens, with the at-keywords and "!important" as keywords and an
 * identifier in a block before its colon as a property name. The place is part of the state (above the low four bits,
 * which dialects may use): {@link #SELECTOR}, {@link #NAME}, {@link #VALUE}, {@link #AT_RULE}.
 */
public class CssHighlighterLexer extends DelegateLexer {
  static final int SELECTOR = 0;
  static final int NAME = 1;
  static final int VALUE = 2;
  static final int AT_RULE = 3;
  private static final int PLACE_SHIFT = 4;
  private static final int DELEGATE_SHIFT = 8;
  private static final TokenSet KEYWORDS = TokenSet.create(CssElementTypes.CSS_IMPORT_SYM, CssElementTypes.CSS_MEDIA_SYM, CssElementTypes.CSS_PAGE_SYM,
                                                           CssElementTypes.CSS_FONTFACE_SYM, CssElementTypes.CSS_CHARSET_SYM,
                                                           CssElementTypes.CSS_NAMESPACE_SYM, CssElementTypes.CSS_ATKEYWORD,
                                                           CssElementTypes.CSS_IMPORTANT);

  private int myPlace;
  /** The type given for the current token, once worked out. */
  protected IElementType lastElementType;

  public CssHighlighterLexer() {
    this(new CssLexer());
  }

  public CssHighlighterLexer(Lexer lexer) {
    super(lexer);
  }

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    initState(initialState);
    super.start(buffer, startOffset, endOffset, initialState >>> DELEGATE_SHIFT);
  }

  /** Takes the place from a state that getState gave. */
  protected void initState(int state) {
    myPlace = (state >>> PLACE_SHIFT) & 0xF;
    lastElementType = null;
  }

  public int getState() {
    return (super.getState() << DELEGATE_SHIFT) | (myPlace << PLACE_SHIFT);
  }

  public IElementType getTokenType() {
    if (lastElementType != null) return lastElementType;
    IElementType type = getDelegate().getTokenType();
    if (KEYWORDS.contains(type)) type = CssElementTypes.CSS_KEYWORD;
    if (type == CssElementTypes.CSS_IDENT) {
      if (myPlace == NAME) type = CssElementTypes.CSS_PROPERTY_NAME;
    }
    lastElementType = type;
    return type;
  }

  public void advance() {
    IElementType type = getDelegate().getTokenType();
    if (type == CssElementTypes.CSS_LBRACE) myPlace = myPlace == AT_RULE ? SELECTOR : NAME;
    else if (type == CssElementTypes.CSS_RBRACE) myPlace = SELECTOR;
    else if (type == CssElementTypes.CSS_COLON && myPlace == NAME) myPlace = VALUE;
    else if (type == CssElementTypes.CSS_SEMICOLON) myPlace = myPlace == AT_RULE ? SELECTOR : myPlace == VALUE ? NAME : myPlace;
    else if (type == CssElementTypes.CSS_MEDIA_SYM || type == CssElementTypes.CSS_IMPORT_SYM) myPlace = AT_RULE;
    super.advance();
    lastElementType = null;
  }

  /** The text of the current token. */
  protected String getCurrentTokenText() {
    return getDelegate().getTokenText();
  }
}
