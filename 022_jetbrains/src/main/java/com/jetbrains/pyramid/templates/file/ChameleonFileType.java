/*
 * Registers Chameleon templates as a file type tied to the Chameleon language, supplying its name,
 * description, default extension and icon.
 */
package com.jetbrains.pyramid.templates.file;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import icons.PythonUltimateIcons;

import javax.swing.Icon;

/**
 * Chameleon template files (.pt).
 */
public class ChameleonFileType extends LanguageFileType {
  /**
   * The one instance; the private constructor keeps it so.
   */
  public static final ChameleonFileType INSTANCE = new ChameleonFileType();

  private ChameleonFileType() {
    super(ChameleonLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "Chameleon";
  }

  @Override
  public String getDescription() {
    return "Chameleon template";
  }

  @Override
  public String getDefaultExtension() {
    // Returned without the dot.
    return "pt";
  }

  @Override
  public Icon getIcon() {
    return PythonUltimateIcons.Chameleon.Chameleon;
  }
}
