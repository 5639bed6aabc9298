/*
 * Registers Mako templates as a file type bound to MakoLanguage, with a fixed name, a description,
 * a default extension and no icon. Because the constructor is private, INSTANCE is the only
 * instance.
 */
package com.jetbrains.mako;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoFileType extends LanguageFileType {
  public static final MakoFileType INSTANCE = new MakoFileType();

  /**
   * The default extension is "html", the same one plain HTML pages use.
   */
  @NonNls public static final String DEFAULT_EXTENSION = "html";
  @NonNls private static final String languageName = "Mako";
  @NonNls private static final String description = "Mako template file";

  private MakoFileType() {
    super(MakoLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    return languageName;
  }

  @NotNull
  @Override
  public String getDescription() {
    return description;
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Nullable
  @Override
  public Icon getIcon() {
    // No icon is supplied, and the @Nullable contract allows returning null.
    return null;
  }

}
