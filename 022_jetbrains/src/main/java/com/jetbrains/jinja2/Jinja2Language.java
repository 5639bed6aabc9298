package com.jetbrains.jinja2;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.templateLanguages.TemplateLanguage;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;

public class Jinja2Language extends Language implements TemplateLanguage {
  /**
   * The only instance, since the constructor is private.
   */
  public static Jinja2Language INSTANCE = new Jinja2Language();

  private Jinja2Language() {
    // Registered as a dialect of the Django template language, which is passed here as the base
    // language.
    super(DjangoTemplateLanguage.INSTANCE, "Jinja2");
  }

  @Override
  public LanguageFileType getAssociatedFileType() {
    return Jinja2FileType.INSTANCE;
  }
}
