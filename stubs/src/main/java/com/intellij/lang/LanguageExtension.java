// Stand-in for the IDE host: an extension point whose extensions are registered per language (language="...").
package com.intellij.lang;

import com.intellij.idea.Registry;

public class LanguageExtension<T> {
  private final String myName;

  public LanguageExtension(String epName) {
    myName = epName;
  }

  private T myDefaultImplementation;

  /** With the extension given for languages that have none registered. */
  public LanguageExtension(String epName, T defaultImplementation) {
    this(epName);
    myDefaultImplementation = defaultImplementation;
  }

  /** The extensions registered for the language and its base languages, the language's own first. */
  @SuppressWarnings("unchecked")
  public java.util.List<T> allForLanguage(Language language) {
    java.util.List<T> all = new java.util.ArrayList<>();
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (Registry.Entry entry : Registry.entries(myName)) {
        if (l.getID().equals(entry.attributes.get("language")) && entry.instance != null) all.add((T)entry.instance);
      }
    }
    return all;
  }

  @SuppressWarnings("unchecked")
  public T forLanguage(Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (Registry.Entry entry : Registry.entries(myName)) {
        if (l.getID().equals(entry.attributes.get("language")) && entry.instance != null) return (T)entry.instance;
      }
    }
    return myDefaultImplementation;
  }
}
