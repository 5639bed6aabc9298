/*
 * Registers Mako as a file type bound to MakoLanguage, supplying its name, localized description,
 * default extension and icon through one shared instance.
 */
package com.jetbrains.mako;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsContexts;
import com.jetbrains.python.PythonProBundle;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MakoFileType extends LanguageFileType {

  /**
   * This is the only instance, since the constructor is private, so the type can be compared by
   * identity.
   */
  public static final MakoFileType INSTANCE = new MakoFileType();

  @NonNls
  public static final String DEFAULT_EXTENSION = "mako";

  @NonNls
  private static final String NAME = "Mako";

  /**
   * Looked up in the resource bundle once, when the class is initialized.
   */
  private final static @NlsContexts.Label String DESCRIPTION = PythonProBundle.message("mako.filetype.description");

  private MakoFileType() {
    super(MakoLanguage.INSTANCE);
  }

  @Override
  @NotNull
  public String getName() {
    return NAME;
  }

  @Override
  @NotNull
  public String getDescription() {
    return DESCRIPTION;
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return PythonUltimateIcons.Mako.Mako;
  }


}
