// Stand-in for the IDE host: a kind of library.
package com.intellij.openapi.roots.libraries;

public abstract class LibraryType {
  private final String myKindId;

  protected LibraryType(String kindId) {
    myKindId = kindId;
  }

  public String getKindId() {
    return myKindId;
  }
}
