// Stand-in for the IDE host: a language, registered by id and by class when created.
package com.intellij.lang;

import java.util.HashMap;
import java.util.Map;

public abstract class Language {
  private static final Map<Class<? extends Language>, Language> ourInstances = new HashMap<>();
  private static final Map<String, Language> ourIds = new HashMap<>();
  public static final Language ANY = new Language("") { };

  private final String myID;
  private final String[] myMimeTypes;
  private final Language myBaseLanguage;

  protected Language(String id, String... mimeTypes) {
    this(null, id, mimeTypes);
  }

  protected Language(Language baseLanguage, String id, String... mimeTypes) {
    myBaseLanguage = baseLanguage;
    myID = id;
    myMimeTypes = mimeTypes;
    synchronized (ourInstances) {
      // A second language with an id or class already taken is silently ignored here, whereas the
      // host throws on such a duplicate.
      ourInstances.putIfAbsent(getClass(), this);
      ourIds.putIfAbsent(id, this);
    }
  }

  public static <T extends Language> T findInstance(Class<T> klass) {
    try {
      Class.forName(klass.getName(), true, klass.getClassLoader());
    }
    catch (ClassNotFoundException ignored) {
    }
    synchronized (ourInstances) {
      return klass.cast(ourInstances.get(klass));
    }
  }

  /** Every language created so far. */
  public static java.util.Collection<Language> getRegisteredLanguages() {
    return new java.util.ArrayList<>(ourIds.values());
  }

  public static Language findLanguageByID(String id) {
    synchronized (ourInstances) {
      return ourIds.get(id);
    }
  }

  public String getID() {
    return myID;
  }

  public String getDisplayName() {
    return myID;
  }

  public String[] getMimeTypes() {
    return myMimeTypes;
  }

  public Language getBaseLanguage() {
    return myBaseLanguage;
  }

  public final boolean is(Language another) {
    return this == another;
  }

  /** The file type of the language's own files (null when it has none). */
  public com.intellij.openapi.fileTypes.LanguageFileType getAssociatedFileType() {
    // Always gives null in this stub, whereas the host looks up the registered file type whose
    // language is this one.
    return null;
  }

  public boolean isKindOf(Language another) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) if (l == another) return true;
    return false;
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
