// Stand-in for the IDE host (the Python plug-in): finds the folders of the Python helper scripts.
package com.intellij.python.community.helpersLocator;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.nio.file.Path;

public interface PythonHelpersLocator {
  ExtensionPointName<PythonHelpersLocator> EP_NAME = ExtensionPointName.create("com.intellij.python.helpersLocator");

  /** The core helpers lie in the IDE's python/helpers folder. */
  default Path getHelpersRoot(String moduleName, String relativePath) {
    return Path.of(PathManager.getHomePath(), "python", "helpers");
  }
}
