/*
 * Registers LESS as an editor file type with the "less" extension, the fixed name "LESS", a
 * bundled icon and a localized description. It is bound to LESSLanguage.INSTANCE, and the single
 * LESS instance is the one passed to other registrations.
 */
package org.jetbrains.plugins.less;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * LESS file type
 */
public class LESSFileType extends LanguageFileType {
  /**
   * The shared instance that other code passes around; the protected constructor lets subclasses
   * create more.
   */
  public static final LESSFileType LESS = new LESSFileType();

  @NonNls
  public static final String DEFAULT_EXTENSION = "less";
  @NonNls
  private static final String NAME = "LESS";
  @NonNls
  private static final String DESCRIPTION = LESSBundle.message("filetype.description.less");

  public static final Icon LESS_ICON = IconLoader.getIcon("/org/jetbrains/plugins/less/less.png");

  protected LESSFileType() {
    super(LESSLanguage.INSTANCE);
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
    return LESS_ICON;
  }
}
