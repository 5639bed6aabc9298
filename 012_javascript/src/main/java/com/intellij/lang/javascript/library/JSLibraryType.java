/*
 * Exposes one shared library type with the id "javaScript"; the private constructor leaves
 * getInstance's object the only one.
 */
package com.intellij.lang.javascript.library;

import com.intellij.openapi.roots.libraries.LibraryType;

/**
 * The kind of the JavaScript libraries.
 */
public class JSLibraryType extends LibraryType {
  private static final JSLibraryType INSTANCE = new JSLibraryType();

  private JSLibraryType() {
    super("javaScript");
  }

  public static JSLibraryType getInstance() {
    return INSTANCE;
  }
}
