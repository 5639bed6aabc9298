// Stand-in for the IDE host: the kind of a module (Java, Python, web, ...).
package com.intellij.openapi.module;

public class ModuleType<T> {
  private final String myId;

  public ModuleType(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }
}
