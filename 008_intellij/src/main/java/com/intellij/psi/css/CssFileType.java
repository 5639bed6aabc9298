/*
 * Describes the CSS file type: its language, name, localized description, default css extension
 * and icon.
 */
package com.intellij.psi.css;

import com.intellij.lang.css.CSSLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class CssFileType extends LanguageFileType {
  /**
   * Loaded once when the class is initialized and shared by all instances.
   */
  public static final Icon ICON = IconLoader.getIcon("/fileTypes/css.png");

  public CssFileType() {
    // Binds this file type to the CSSLanguage singleton.
    super(CSSLanguage.INSTANCE);
  }

  @NotNull
  public String getName() {
    return "CSS";
  }

  @NotNull
  public String getDescription() {
    return CssBundle.message("cascade.style.sheets.filetype.description");
  }

  @NotNull
  public String getDefaultExtension() {
    return "css";
  }

  public Icon getIcon() {
    return ICON;
  }
}
