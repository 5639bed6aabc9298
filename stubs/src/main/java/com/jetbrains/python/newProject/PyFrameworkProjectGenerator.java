// Stand-in for the IDE host (the Python plug-in): a new-project template of a Python web framework.
package com.jetbrains.python.newProject;

import com.intellij.openapi.projectRoots.Sdk;

public interface PyFrameworkProjectGenerator {
  String getFrameworkTitle();

  boolean isFrameworkInstalled(Sdk sdk);
}
