/*
 * Parsing scope that also records whether the code is inside a cdef declaration. withCdef returns
 * a copy with the flag set, leaving the original unchanged, and the copy override carries the flag
 * into every copy.
 */
package com.jetbrains.cython.parser;

import com.jetbrains.python.parsing.ParsingScope;

/**
 * @noinspection WeakerAccess
 */
public class CythonParsingScope extends ParsingScope {
  private boolean myIsCdef = false;

  public CythonParsingScope withCdef(boolean isCdef) {
    CythonParsingScope options = (CythonParsingScope) copy();
    options.myIsCdef = isCdef;
    return options;
  }

  public boolean isCdef() {
    return myIsCdef;
  }

  @Override
  protected ParsingScope createInstance() {
    // Returns the Cython subclass so that super.copy() can be cast to CythonParsingScope.
    return new CythonParsingScope();
  }

  @Override
  protected CythonParsingScope copy() {
    CythonParsingScope options = (CythonParsingScope)super.copy();
    options.myIsCdef = myIsCdef;
    return options;
  }
}
