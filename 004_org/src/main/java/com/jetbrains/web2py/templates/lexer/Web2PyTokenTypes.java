/*
 * Declares the token and element types shared by the template lexer, parser and highlighter. The
 * tag delimiters and the five directive tokens are web2py element types. Whitespace reuses the
 * platform type together with the Python whitespace tokens.
 */
package com.jetbrains.web2py.templates.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.OuterLanguageElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.web2py.templates.Web2PyElementType;
import com.jetbrains.web2py.templates.Web2PyLanguage;

public interface Web2PyTokenTypes {

  Web2PyElementType TEMPLATE_CHARACTERS = new Web2PyElementType("TEMPLATE_CHARACTERS");
  /**
   * Outer-language element type registered under the web2py language rather than a plain web2py
   * element type.
   */
  IElementType WEB2PY_INJECTION_IN_HTML = new OuterLanguageElementType("WEB2PY_INJECTION_IN_HTML", Web2PyLanguage.INSTANCE);

  // tokens
  IElementType WEB2PY_TAG_START = new Web2PyElementType("WEB2PY_TAG_START");
  IElementType WEB2PY_TAG_END = new Web2PyElementType("WEB2PY_TAG_END");
  IElementType WEB2PY_BLOCK = new Web2PyElementType("WEB2PY_BLOCK");
  IElementType WEB2PY_SUPER = new Web2PyElementType("WEB2PY_SUPER");
  IElementType WEB2PY_INCLUDE = new Web2PyElementType("WEB2PY_INCLUDE");
  IElementType WEB2PY_EXTEND = new Web2PyElementType("WEB2PY_EXTEND");
  IElementType WEB2PY_END = new Web2PyElementType("WEB2PY_END");
  IElementType WHITESPACE = TokenType.WHITE_SPACE;
  /**
   * The parser definition returns this set as its whitespace tokens, and the indenting lexer tests
   * the token after a tag start against it.
   */
  TokenSet WHITESPACE_TOKENS = TokenSet.create(PyTokenTypes.LINE_BREAK, PyTokenTypes.SPACE, PyTokenTypes.TAB, PyTokenTypes.FORMFEED, WHITESPACE);
}
