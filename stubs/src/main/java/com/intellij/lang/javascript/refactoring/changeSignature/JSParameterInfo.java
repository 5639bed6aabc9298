// Stand-in for the JavaScript plug-in: a parameter of a changed signature.
package com.intellij.lang.javascript.refactoring.changeSignature;

public class JSParameterInfo {
  private final String myName;
  private final String myType;
  private final String myInitializer;
  private final String myDefaultValue;
  private final int myOldIndex;

  public JSParameterInfo(String name, String type, String initializer, String defaultValue, int oldIndex) {
    myName = name;
    myType = type;
    myInitializer = initializer;
    myDefaultValue = defaultValue;
    myOldIndex = oldIndex;
  }

  public String getName() { return myName; }
  public String getTypeText() { return myType; }
  public String getInitializer() { return myInitializer; }
  public String getDefaultValue() { return myDefaultValue; }
  public int getOldIndex() { return myOldIndex; }
}
