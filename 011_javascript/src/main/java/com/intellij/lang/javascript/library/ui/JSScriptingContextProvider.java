/*
 * Supplies the language and the library type that the scripting-libraries settings use for
 * JavaScript, both taken from their shared instances.
 */
package com.intellij.lang.javascript.library.ui;

import com.intellij.ide.scriptingContext.LangScriptingContextProvider;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.library.JSLibraryType;
import com.intellij.openapi.roots.libraries.LibraryType;

/**
 * The JavaScript libraries for the scripting libraries settings page.
 */
public class JSScriptingContextProvider extends LangScriptingContextProvider {
  public Language getLanguage() {
    return JavascriptLanguage.INSTANCE;
  }

  public LibraryType getLibraryType() {
    return JSLibraryType.getInstance();
  }
}
