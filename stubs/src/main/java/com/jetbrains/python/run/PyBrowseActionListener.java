// Stand-in for the IDE host (the Python plug-in): browses for a script of a Python run configuration.
package com.jetbrains.python.run;

import com.intellij.openapi.ui.TextBrowseFolderListener;

public class PyBrowseActionListener extends TextBrowseFolderListener {
  public PyBrowseActionListener(AbstractPythonRunConfiguration<?> configuration) {
  }
}
