// Stand-in for the IDE host: an SDK (here: an interpreter) with its home path.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  String getHomePath();

  default SdkAdditionalData getSdkAdditionalData() {
    return null;
  }
}
