/*
 * Parsing scope that adds a cdef flag. withCdef changes a copy and leaves the receiver untouched.
 */
package com.jetbrains.cython.parser;

import com.jetbrains.python.parsing.ParsingScope;

public class CythonParsingScope extends ParsingScope {
  private boolean cdef = false;


  public CythonParsingScope withCdef(boolean cdef) {
    final CythonParsingScope result = copy();
    result.cdef = cdef;
    return result;
  }

  public boolean isCdef() {
    return cdef;
  }

  @Override
  protected ParsingScope createInstance() {
    return new CythonParsingScope();
  }

  @Override
  protected CythonParsingScope copy() {
    final CythonParsingScope scope = (CythonParsingScope) super.copy();
    // The flag is copied here so scopes derived through copy keep cdef.
    scope.cdef = cdef;
    return scope;
  }
}
