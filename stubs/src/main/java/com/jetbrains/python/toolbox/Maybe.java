// Stand-in for the IDE host (the Python plug-in): a value that may be absent.
package com.jetbrains.python.toolbox;

public class Maybe<T> {
  private final T myValue;
  private final boolean myDefined;

  public Maybe(T value) {
    myValue = value;
    myDefined = true;
  }

  public Maybe() {
    myValue = null;
    myDefined = false;
  }

  public boolean isDefined() {
    return myDefined;
  }

  public T value() {
    if (!myDefined) throw new IllegalStateException("Value is not defined");
    return myValue;
  }
}
