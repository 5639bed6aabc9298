// Stand-in for the IDE host: the scripting libraries of one language.
package com.intellij.ide.scriptingContext;

import com.intellij.lang.Language;
import com.intellij.openapi.roots.libraries.LibraryType;

public abstract class LangScriptingContextProvider {
  public abstract Language getLanguage();

  public abstract LibraryType getLibraryType();
}
