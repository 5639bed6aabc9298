// Stand-in for the IDE host (the Python plug-in): the Python console action's helpers.
package com.jetbrains.python.console;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathMappingSettings;

public class RunPythonConsoleAction {
  /** The path mappings of a remote interpreter; null for an interpreter on this machine (the only kind here). */
  public static PathMappingSettings getMappings(Project project, Sdk sdk) {
    return null;
  }
}
