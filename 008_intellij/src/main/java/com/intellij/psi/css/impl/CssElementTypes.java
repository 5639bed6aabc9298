package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.impl.lexing.CssLexer;
import com.intellij.psi.css.impl.parsing.CssParser;
import com.intellij.psi.impl.source.ParsingContext;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The token and node types of CSS. The tokens come from CssLexer, the nodes from CssParser; the file, the stylesheet
 * of a style tag and the declaration block of a style attribute are parsed when first reached.
 */
public interface CssElementTypes {
  IFileElementType CSS_FILE = new IFileElementType("CSS_FILE", CSSLanguage.INSTANCE) {
    public ASTNode parseContents(ASTNode chameleon) {
      return parse(chameleon, false);
    }
  };
  ILazyParseableElementType CSS_STYLESHEET = new ILazyParseableElementType("CSS_STYLESHEET", CSSLanguage.INSTANCE) {
    public ASTNode parseContents(ASTNode chameleon) {
      return parse(chameleon, false);
    }
  };
  ILazyParseableElementType CSS_DECLARATION_BLOCK = new ILazyParseableElementType("CSS_DECLARATION_BLOCK", CSSLanguage.INSTANCE) {
    public ASTNode parseContents(ASTNode chameleon) {
      return parse(chameleon, true);
    }
  };

  // tokens
  IElementType CSS_WHITE_SPACE = new CssElementTypeImpl("CSS_WHITE_SPACE");
  IElementType CSS_COMMENT = new CssElementTypeImpl("CSS_COMMENT");
  IElementType CSS_BAD_CHARACTER = new CssElementTypeImpl("CSS_BAD_CHARACTER");
  IElementType CSS_IDENT = new CssElementTypeImpl("CSS_IDENT");
  IElementType CSS_NUMBER = new CssElementTypeImpl("CSS_NUMBER");
  IElementType CSS_PERCENT = new CssElementTypeImpl("CSS_PERCENT");
  IElementType CSS_HASH = new CssElementTypeImpl("CSS_HASH");
  IElementType CSS_STRING_TOKEN = new CssElementTypeImpl("CSS_STRING_TOKEN");
  IElementType CSS_FUNCTION_TOKEN = new CssElementTypeImpl("CSS_FUNCTION_TOKEN");
  IElementType CSS_URI_START = new CssElementTypeImpl("CSS_URI_START");
  IElementType CSS_URL = new CssElementTypeImpl("CSS_URL");
  IElementType CSS_IMPORTANT = new CssElementTypeImpl("CSS_IMPORTANT");
  IElementType CSS_ATKEYWORD = new CssElementTypeImpl("CSS_ATKEYWORD");
  IElementType CSS_IMPORT_SYM = new CssElementTypeImpl("CSS_IMPORT_SYM");
  IElementType CSS_MEDIA_SYM = new CssElementTypeImpl("CSS_MEDIA_SYM");
  IElementType CSS_PAGE_SYM = new CssElementTypeImpl("CSS_PAGE_SYM");
  IElementType CSS_FONTFACE_SYM = new CssElementTypeImpl("CSS_FONTFACE_SYM");
  IElementType CSS_CHARSET_SYM = new CssElementTypeImpl("CSS_CHARSET_SYM");
  IElementType CSS_NAMESPACE_SYM = new CssElementTypeImpl("CSS_NAMESPACE_SYM");
  IElementType CSS_CDO = new CssElementTypeImpl("CSS_CDO");
  IElementType CSS_CDC = new CssElementTypeImpl("CSS_CDC");
  IElementType CSS_LBRACE = new CssElementTypeImpl("CSS_LBRACE");
  IElementType CSS_RBRACE = new CssElementTypeImpl("CSS_RBRACE");
  IElementType CSS_LPAREN = new CssElementTypeImpl("CSS_LPAREN");
  IElementType CSS_RPAREN = new CssElementTypeImpl("CSS_RPAREN");
  IElementType CSS_LBRACKET = new CssElementTypeImpl("CSS_LBRACKET");
  IElementType CSS_RBRACKET = new CssElementTypeImpl("CSS_RBRACKET");
  IElementType CSS_COLON = new CssElementTypeImpl("CSS_COLON");
  IElementType CSS_SEMICOLON = new CssElementTypeImpl("CSS_SEMICOLON");
  IElementType CSS_COMMA = new CssElementTypeImpl("CSS_COMMA");
  IElementType CSS_PERIOD = new CssElementTypeImpl("CSS_PERIOD");
  IElementType CSS_PLUS = new CssElementTypeImpl("CSS_PLUS");
  IElementType CSS_MINUS = new CssElementTypeImpl("CSS_MINUS");
  IElementType CSS_ASTERISK = new CssElementTypeImpl("CSS_ASTERISK");
  IElementType CSS_SLASH = new CssElementTypeImpl("CSS_SLASH");
  IElementType CSS_GT = new CssElementTypeImpl("CSS_GT");
  IElementType CSS_EQ = new CssElementTypeImpl("CSS_EQ");
  IElementType CSS_PIPE = new CssElementTypeImpl("CSS_PIPE");
  IElementType CSS_INCLUDES = new CssElementTypeImpl("CSS_INCLUDES");
  IElementType CSS_DASHMATCH = new CssElementTypeImpl("CSS_DASHMATCH");

  // the highlighter's kinds of identifiers
  IElementType CSS_TAG_NAME = new CssElementTypeImpl("CSS_TAG_NAME");
  IElementType CSS_PROPERTY_NAME = new CssElementTypeImpl("CSS_PROPERTY_NAME");
  IElementType CSS_PROPERTY_VALUE = new CssElementTypeImpl("CSS_PROPERTY_VALUE");
  IElementType CSS_KEYWORD = new CssElementTypeImpl("CSS_KEYWORD");

  // nodes
  IElementType CSS_RULESET_LIST = new CssElementTypeImpl("CSS_RULESET_LIST");
  IElementType CSS_RULESET = new CssElementTypeImpl("CSS_RULESET");
  IElementType CSS_SELECTOR_LIST = new CssElementTypeImpl("CSS_SELECTOR_LIST");
  IElementType CSS_SELECTOR = new CssElementTypeImpl("CSS_SELECTOR");
  IElementType CSS_SIMPLE_SELECTOR = new CssElementTypeImpl("CSS_SIMPLE_SELECTOR");
  IElementType CSS_SELECTOR_SUFFIX_LIST = new CssElementTypeImpl("CSS_SELECTOR_SUFFIX_LIST");
  IElementType CSS_CLASS = new CssElementTypeImpl("CSS_CLASS");
  IElementType CSS_ID_SELECTOR = new CssElementTypeImpl("CSS_ID_SELECTOR");
  IElementType CSS_ATTRIBUTE = new CssElementTypeImpl("CSS_ATTRIBUTE");
  IElementType CSS_ATTRIBUTE_RSIDE = new CssElementTypeImpl("CSS_ATTRIBUTE_RSIDE");
  IElementType CSS_PSEUDO_CLASS = new CssElementTypeImpl("CSS_PSEUDO_CLASS");
  IElementType CSS_PSEUDO_ELEMENT = new CssElementTypeImpl("CSS_PSEUDO_ELEMENT");
  IElementType CSS_BLOCK = new CssElementTypeImpl("CSS_BLOCK");
  IElementType CSS_DECLARATION = new CssElementTypeImpl("CSS_DECLARATION");
  IElementType CSS_TERM_LIST = new CssElementTypeImpl("CSS_TERM_LIST");
  IElementType CSS_TERM = new CssElementTypeImpl("CSS_TERM");
  IElementType CSS_NUMBER_TERM = new CssElementTypeImpl("CSS_NUMBER_TERM");
  IElementType CSS_FUNCTION = new CssElementTypeImpl("CSS_FUNCTION");
  IElementType CSS_EXPRESSION = new CssElementTypeImpl("CSS_EXPRESSION");
  IElementType CSS_URI = new CssElementTypeImpl("CSS_URI");
  IElementType CSS_STRING = new CssElementTypeImpl("CSS_STRING");
  IElementType CSS_IMPORT_LIST = new CssElementTypeImpl("CSS_IMPORT_LIST");
  IElementType CSS_IMPORT = new CssElementTypeImpl("CSS_IMPORT");
  IElementType CSS_MEDIUM_LIST = new CssElementTypeImpl("CSS_MEDIUM_LIST");
  IElementType CSS_MEDIA = new CssElementTypeImpl("CSS_MEDIA");
  IElementType CSS_MEDIA_QUERY = new CssElementTypeImpl("CSS_MEDIA_QUERY");
  IElementType CSS_MEDIA_EXPRESSION = new CssElementTypeImpl("CSS_MEDIA_EXPRESSION");
  IElementType CSS_MEDIA_EXPRESSION_LIST = new CssElementTypeImpl("CSS_MEDIA_EXPRESSION_LIST");
  IElementType CSS_PAGE = new CssElementTypeImpl("CSS_PAGE");
  IElementType CSS_PSEUDO_PAGE = new CssElementTypeImpl("CSS_PSEUDO_PAGE");
  IElementType CSS_FONTFACE = new CssElementTypeImpl("CSS_FONTFACE");
  IElementType CSS_CHARSET = new CssElementTypeImpl("CSS_CHARSET");
  IElementType CSS_NAMESPACE_LIST = new CssElementTypeImpl("CSS_NAMESPACE_LIST");
  IElementType CSS_NAMESPACE = new CssElementTypeImpl("CSS_NAMESPACE");
  IElementType CSS_BAD_AT_RULE = new CssElementTypeImpl("CSS_BAD_AT_RULE");

  TokenSet WHITESPACES = TokenSet.create(CSS_WHITE_SPACE);
  TokenSet COMMENTS = TokenSet.create(CSS_COMMENT);

  /** Parses the text of a lazy node with CssParser over a CssLexer; a declaration block holds declarations only. */
  private static ASTNode parse(ASTNode chameleon, boolean declarations) {
    CharSequence chars = chameleon.getChars();
    PsiElement psi = chameleon.getPsi();
    CssParser parser = new CssParser(new ParsingContext(SharedImplUtil.findCharTableByTree(chameleon)), SharedImplUtil.getManagerByTree(chameleon),
                                     new CssLexer(), chars, 0, chars.length());
    return declarations ? parser.parseDeclarations() : parser.parse();
  }
}
