/*
 * Registers the Django template file type, a singleton bound to the Django template language.
 */
package com.jetbrains.django.lang.template;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Django template files (HTML with Django tags).
 */
public class DjangoTemplateFileType extends LanguageFileType {
  /**
   * The single shared instance; the constructor is private.
   */
  public static final DjangoTemplateFileType INSTANCE = new DjangoTemplateFileType();

  private DjangoTemplateFileType() {
    super(DjangoTemplateLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "DjangoTemplate";
  }

  @Override
  public String getDescription() {
    return "Django template";
  }

  @Override
  public String getDefaultExtension() {
    // Django templates share the html extension with plain HTML.
    return "html";
  }

  @Override
  public Icon getIcon() {
    // Loaded from the class's own resources.
    return IconLoader.getIcon("/icons/djangoTemplate.png", DjangoTemplateFileType.class);
  }
}
