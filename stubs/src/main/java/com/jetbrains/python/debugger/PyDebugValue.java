// Stand-in for the IDE host: the Python debugger's value of a variable (its name, type and type's module).
package com.jetbrains.python.debugger;

public class PyDebugValue {
  private final String myName;
  private final String myType;
  private final String myTypeQualifier;

  public PyDebugValue(String name, String type, String typeQualifier) {
    myName = name;
    myType = type;
    myTypeQualifier = typeQualifier;
  }

  public String getName() {
    return myName;
  }

  public String getType() {
    return myType;
  }

  public String getTypeQualifier() {
    return myTypeQualifier;
  }

  /** The value's text as the debugger shows it. */
  public String getValue() {
    return null;
  }

  public boolean isNumericContainer() {
    return false;
  }

  public String getShape() {
    return null;
  }
}
