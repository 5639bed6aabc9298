// Stand-in for the IDE host (the Python plug-in): what the new-project wizard hands to a generator.
package com.jetbrains.python.newProject;

import com.intellij.openapi.projectRoots.Sdk;

public class PyNewProjectSettings {
  /** The interpreter chosen in the wizard (no wizard here). */
  public Sdk getSdk() {
    return null;
  }
}
