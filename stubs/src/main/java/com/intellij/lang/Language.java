// Stand-in for the IDE host: a language.
package com.intellij.lang;

public abstract class Language {
  private final String myId;

  protected Language(String id) {
    myId = id;
  }

  public String getID() {
    return myId;
  }
}
