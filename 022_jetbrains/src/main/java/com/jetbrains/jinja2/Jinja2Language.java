/*
 * Defines the Jinja2 template language as a single shared instance. It builds on the Django
 * template language as its base, reports its name as Jinja2 and ties itself to the Jinja2 file
 * type.
 */
package com.jetbrains.jinja2;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;

public class Jinja2Language extends PythonTemplateLanguage {
  public static Jinja2Language INSTANCE = new Jinja2Language();

  private Jinja2Language() {
    super(DjangoTemplateLanguage.INSTANCE, "Jinja2");
  }

  @Override
  public String getTemplateLanguageName() {
    return "Jinja2";
  }

  @Override
  public LanguageFileType getAssociatedFileType() {
    return Jinja2FileType.INSTANCE;
  }
}
