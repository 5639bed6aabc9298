package com.jetbrains.django.model;

import com.intellij.lang.LanguageExtension;

/**
 * The tag library of each template language (registered as com.jetbrains.django.templateLanguageTagLibrary).
 */
public class TemplateLanguageTagLibraries extends LanguageExtension<TemplateLanguageTagLibrary> {
  public static final TemplateLanguageTagLibraries INSTANCE = new TemplateLanguageTagLibraries();

  private TemplateLanguageTagLibraries() {
    super("com.jetbrains.django.templateLanguageTagLibrary");
  }
}
