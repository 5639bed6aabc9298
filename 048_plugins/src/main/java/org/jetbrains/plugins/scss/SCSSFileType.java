/*
 * Describes the SCSS file type to the platform as one shared instance with the name SCSS, the
 * default extension scss, a localized description and the SASS icon.
 */
package org.jetbrains.plugins.scss;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.SASSBundle;
import org.jetbrains.plugins.sass.SASSFileType;

public class SCSSFileType extends LanguageFileType {
  public static final SCSSFileType SCSS = new SCSSFileType();
  @NonNls
  public static final String DEFAULT_EXTENSION = "scss";
  @NonNls
  private static final String NAME = "SCSS";
  @NonNls
  private static final String DESCRIPTION = SASSBundle.message("filetype.description.scss");

  protected SCSSFileType() {
    super(SCSSLanguage.INSTANCE);
  }

  @NotNull
  public String getName() {
    return NAME;
  }

  @NotNull
  public String getDescription() {
    return DESCRIPTION;
  }

  @NotNull
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Nullable
  public Icon getIcon() {
    return SASSFileType.SASS_ICON;
  }
}
