/*
 * Registers Cython as a language file type with a single instance. It is bound to the Cython
 * language dialect, has no icon and takes its default extension from CythonNames.
 */
package com.jetbrains.cython;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * Cython sources: .pyx modules, .pxd definition files and .pxi include files.
 */
public class CythonFileType extends LanguageFileType {
  public static final CythonFileType INSTANCE = new CythonFileType();

  private CythonFileType() {
    super(new CythonLanguageDialect());
  }

  @Override
  public String getName() {
    return "Cython";
  }

  @Override
  public String getDescription() {
    return "Cython";
  }

  @Override
  public String getDefaultExtension() {
    return CythonNames.REGULAR_EXT;
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
