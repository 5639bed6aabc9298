// Stand-in for the IDE host (the Python plug-in): a template language of Python web frameworks.
package com.jetbrains.python.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.TemplateLanguage;

public abstract class PythonTemplateLanguage extends Language implements TemplateLanguage {
  protected PythonTemplateLanguage(String id) {
    super(id);
  }

  protected PythonTemplateLanguage(Language baseLanguage, String id) {
    super(baseLanguage, id);
  }

  public abstract String getTemplateLanguageName();

  /** Whether the text of a file is enough to take this template language for it. */
  public boolean isFileLeadsToLanguageSelection(String text) {
    return false;
  }
}
