// Stand-in for the IDE host (the Python plug-in): what the Python parser knows of the code around it (here: nothing of its own).
package com.jetbrains.python.parsing;

public class ParsingScope {
  /** A new scope of the same kind; subclasses make their own. */
  protected ParsingScope createInstance() {
    return new ParsingScope();
  }

  protected ParsingScope copy() {
    ParsingScope result = createInstance();
    result.mySuite = mySuite;
    result.myClass = myClass;
    result.myFunction = myFunction;
    return result;
  }

  private boolean mySuite;
  private boolean myClass;
  private boolean myFunction;

  /** A copy of this scope inside (or outside) a class body. */
  public ParsingScope withClass(boolean isClass) {
    ParsingScope result = copy();
    result.myClass = isClass;
    return result;
  }

  /** A copy of this scope inside (or outside) a function body. */
  public ParsingScope withFunction(boolean isFunction) {
    ParsingScope result = copy();
    result.myFunction = isFunction;
    return result;
  }

  public boolean isClass() {
    return myClass;
  }

  public boolean isFunction() {
    return myFunction;
  }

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
