// Stand-in for the IDE host: the view provider of a template language file
package com.intellij.psi.templateLanguages;

public interface TemplateLanguageFileViewProvider extends com.intellij.psi.FileViewProvider  {
  com.intellij.lang.Language getTemplateDataLanguage();
}
