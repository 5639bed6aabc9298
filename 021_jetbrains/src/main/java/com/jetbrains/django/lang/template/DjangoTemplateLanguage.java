package com.jetbrains.django.lang.template;

import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;

/**
 * The Django template language.
 */
public class DjangoTemplateLanguage extends PythonTemplateLanguage {
  public static final DjangoTemplateLanguage INSTANCE = new DjangoTemplateLanguage();

  private DjangoTemplateLanguage() {
    super("DjangoTemplate");
  }

  @Override
  public String getTemplateLanguageName() {
    return "Django";
  }
}
