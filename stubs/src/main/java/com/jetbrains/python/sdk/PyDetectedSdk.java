// Stand-in for the IDE host (the Python plug-in): an interpreter found on the machine.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;

public class PyDetectedSdk implements Sdk {
  private final String myHomePath;

  public PyDetectedSdk(String homePath) {
    myHomePath = homePath;
  }

  @Override
  public String getName() {
    return myHomePath;
  }

  @Override
  public String getHomePath() {
    return myHomePath;
  }

  @Override
  public com.intellij.openapi.projectRoots.SdkType getSdkType() {
    return PythonSdkType.getInstance();
  }
}
