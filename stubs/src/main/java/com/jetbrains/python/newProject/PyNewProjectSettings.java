// Stand-in for the IDE host (the Python plug-in): what the new-project wizard hands to a generator.
package com.jetbrains.python.newProject;

import com.intellij.openapi.projectRoots.Sdk;

public class PyNewProjectSettings {
  private Sdk mySdk;

  /** The interpreter chosen in the wizard (no wizard here: null until set). */
  public Sdk getSdk() {
    return mySdk;
  }

  public void setSdk(Sdk sdk) {
    mySdk = sdk;
  }

  /** Whether the wizard was asked to install the framework into the interpreter (no wizard here). */
  public boolean installFramework() {
    return false;
  }
}
