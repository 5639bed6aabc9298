// Stand-in for the IDE host: a kind of SDK (here the Python interpreter's).
package com.intellij.openapi.projectRoots;

public abstract class SdkType {
  private final String myName;

  protected SdkType(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
