// Stand-in for the IDE host (the Python plug-in): the Python language.
package com.jetbrains.python;

import com.intellij.lang.Language;

public class PythonLanguage extends Language {
  public static final PythonLanguage INSTANCE = new PythonLanguage();

  private PythonLanguage() {
    super("Python");
  }

  public static PythonLanguage getInstance() {
    return INSTANCE;
  }
}
