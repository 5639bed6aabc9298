package com.intellij.psi.css.index;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;

/**
 * Finds the ids, classes and colours that the files of some languages define, for the CSS index
 * (com.intellij.css.cssIndexProvider).
 */
public abstract class CssIndexProvider {
  public static final ExtensionPointName<CssIndexProvider> EXTENSION_POINT_NAME =
    new ExtensionPointName<CssIndexProvider>("com.intellij.css.cssIndexProvider", CssIndexProvider.class);

  /** Takes one value found in a file: its offset, its kind (CssIndex.Entry: ID, CLASS, COLOR_VALUE, COLOR_VALUE_RGB) and its text. */
  public interface CssIndexCallback {
    void index(int offset, byte type, String value);
  }

  public abstract Language[] getSupportedLanguages();

  public abstract void indexValues(Language language, CharSequence input, CssIndexCallback callback);
}
