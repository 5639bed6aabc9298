/*
 * Singleton language file type that ties web2py views to Web2PyLanguage. Its default extension is
 * "html", its description is the language's display name, and it shows the web2py icon.
 */
package com.jetbrains.web2py.templates.file;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.jetbrains.web2py.templates.Web2PyLanguage;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file type of web2py views: HTML with "{{ }}" tags.
 */
public final class Web2PyFileType extends LanguageFileType {
  public static final Web2PyFileType INSTANCE = new Web2PyFileType();

  @NonNls
  public static final String DEFAULT_EXTENSION = "html";

  /**
   * Private, so INSTANCE stays the only instance.
   */
  private Web2PyFileType() {
    super(Web2PyLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    // A fixed identifier, kept apart from the user-facing description below.
    return "Web2Py";
  }

  @NotNull
  @Override
  public String getDescription() {
    return Web2PyLanguage.INSTANCE.getDisplayName();
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return PythonUltimateIcons.Web2py.Web2py;
  }
}
