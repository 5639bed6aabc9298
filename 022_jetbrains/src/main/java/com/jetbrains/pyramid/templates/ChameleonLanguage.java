/*
 * Defines the Chameleon template language as a Python template language, exposed as one shared
 * instance that reports its names and ties itself to the Chameleon file type.
 */
package com.jetbrains.pyramid.templates;

import com.jetbrains.pyramid.templates.file.ChameleonFileType;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;

import org.jetbrains.annotations.NotNull;

public class ChameleonLanguage extends PythonTemplateLanguage {
  /**
   * The constructor is private, so this field holds the only instance.
   */
  public static final ChameleonLanguage INSTANCE = new ChameleonLanguage();

  private ChameleonLanguage() {
    super("Chameleon");
  }

  @NotNull
  @Override
  public String getTemplateLanguageName() {
    return "Chameleon";
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "Chameleon template file";
  }

  @Override
  public ChameleonFileType getAssociatedFileType() {
    return ChameleonFileType.INSTANCE;
  }
}
