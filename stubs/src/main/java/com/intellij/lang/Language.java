// Stand-in for the IDE host: a language.
package com.intellij.lang;

public abstract class Language {
  private final Language myBaseLanguage;
  private final String myID;

  protected Language(String id) {
    this(null, id);
  }

  protected Language(Language baseLanguage, String id) {
    myBaseLanguage = baseLanguage;
    myID = id;
  }

  public String getID() {
    return myID;
  }

  public Language getBaseLanguage() {
    return myBaseLanguage;
  }

  public String getDisplayName() {
    return myID;
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
