// Stand-in for the IDE host (the Python plug-in): what the Python parser knows of the code around it (here: nothing of its own).
package com.jetbrains.python.parsing;

public class ParsingScope {
  /** A new scope of the same kind; subclasses make their own. */
  protected ParsingScope createInstance() {
    return new ParsingScope();
  }

  protected ParsingScope copy() {
    return createInstance();
  }

  private boolean mySuite;

  /** A copy of this scope inside a suite (an indented block). */
  public ParsingScope withSuite() {
    ParsingScope result = copy();
    result.mySuite = true;
    return result;
  }

  public boolean isSuite() {
    return mySuite;
  }
}
