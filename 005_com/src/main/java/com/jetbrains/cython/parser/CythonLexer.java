/*
 * Wraps Python's indenting lexer and reclassifies tokens as they are read. getTokenType looks
 * identifier text up in a fixed keyword table and maps a stray question mark. All other tokens are
 * left as Python produced them.
 */
package com.jetbrains.cython.parser;

import com.intellij.lexer.DelegateLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.lexer.PythonIndentingLexer;

import java.util.HashMap;
import java.util.Map;

/**
 * Python's lexer with Cython's keywords: a name that is one of them, and a "?" (a bad character to Python), come out as
 * Cython's tokens.
 */
public class CythonLexer extends DelegateLexer {
  private static final Map<String, IElementType> KEYWORDS = new HashMap<String, IElementType>();

  static {
    KEYWORDS.put("cdef", CythonTokenTypes.CDEF_KEYWORD);
    KEYWORDS.put("cpdef", CythonTokenTypes.CPDEF_KEYWORD);
    KEYWORDS.put("ctypedef", CythonTokenTypes.CTYPEDEF_KEYWORD);
    KEYWORDS.put("cimport", CythonTokenTypes.CIMPORT_KEYWORD);
    KEYWORDS.put("include", CythonTokenTypes.INCLUDE_KEYWORD);
    KEYWORDS.put("by", CythonTokenTypes.BY_KEYWORD);
    KEYWORDS.put("DEF", CythonTokenTypes.UPPPER_DEF_KEYWORD);
    KEYWORDS.put("IF", CythonTokenTypes.UPPPER_IF_KEYWORD);
    KEYWORDS.put("ELIF", CythonTokenTypes.UPPER_ELIF_KEYWORD);
    KEYWORDS.put("ELSE", CythonTokenTypes.UPPER_ELSE_KEYWORD);
  }

  public CythonLexer() {
    super(new PythonIndentingLexer());
  }

  @Override
  public IElementType getTokenType() {
    final IElementType type = super.getTokenType();
    // Lookup is case-sensitive, so "DEF" becomes UPPPER_DEF_KEYWORD while "Def" stays an
    // identifier.
    if (type == PyTokenTypes.IDENTIFIER) {
      final IElementType keyword = KEYWORDS.get(getTokenText().toString());
      if (keyword != null) {
        return keyword;
      }
    }
    else if (type == PyTokenTypes.BAD_CHARACTER && "?".equals(getTokenText())) {
      return CythonTokenTypes.QUESTION;
    }
    return type;
  }
}
