package com.jetbrains.pyramid.templates;

import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.TemplateLanguage;
import com.jetbrains.pyramid.templates.file.ChameleonFileType;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton: the constructor is private, so INSTANCE is the only Chameleon language object and
 * identity comparisons against it hold.
 */
public class ChameleonLanguage extends Language implements TemplateLanguage {
  public static final ChameleonLanguage INSTANCE = new ChameleonLanguage();

  private ChameleonLanguage() {
    super("Chameleon");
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
