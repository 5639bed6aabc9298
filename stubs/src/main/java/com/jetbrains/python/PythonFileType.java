// Stand-in for the IDE host (the Python plug-in): Python source files (*.py), a file type the host itself registers.
package com.jetbrains.python;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public class PythonFileType extends LanguageFileType {
  public static final PythonFileType INSTANCE = new PythonFileType();

  private PythonFileType() {
    super(PythonLanguage.INSTANCE);
  }

  @Override public String getName() { return "Python"; }
  @Override public String getDescription() { return "Python files"; }
  @Override public String getDefaultExtension() { return "py"; }
  @Override public Icon getIcon() { return null; }
}
