package com.jetbrains.cython.parser;

import com.jetbrains.python.psi.PyElementType;

/**
 * Cython's own tokens on top of Python's: the C declaration keywords, cimport, include, the compile-time DEF/IF/ELIF/ELSE,
 * the "by" of for-from loops and the "?" of except clauses and type casts.
 */
public class CythonTokenTypes {
  private CythonTokenTypes() {
  }

  public static final PyElementType CDEF_KEYWORD = new PyElementType("CDEF_KEYWORD");
  public static final PyElementType CPDEF_KEYWORD = new PyElementType("CPDEF_KEYWORD");
  public static final PyElementType CTYPEDEF_KEYWORD = new PyElementType("CTYPEDEF_KEYWORD");
  public static final PyElementType CIMPORT_KEYWORD = new PyElementType("CIMPORT_KEYWORD");
  public static final PyElementType INCLUDE_KEYWORD = new PyElementType("INCLUDE_KEYWORD");
  public static final PyElementType BY_KEYWORD = new PyElementType("BY_KEYWORD");
  public static final PyElementType UPPPER_DEF_KEYWORD = new PyElementType("UPPER_DEF_KEYWORD");
  public static final PyElementType UPPPER_IF_KEYWORD = new PyElementType("UPPER_IF_KEYWORD");
  public static final PyElementType UPPER_ELIF_KEYWORD = new PyElementType("UPPER_ELIF_KEYWORD");
  public static final PyElementType UPPER_ELSE_KEYWORD = new PyElementType("UPPER_ELSE_KEYWORD");
  public static final PyElementType QUESTION = new PyElementType("QUESTION");
}
