// Stand-in for the IDE host: the editable copy of an SDK's settings.
package com.intellij.openapi.projectRoots;

public interface SdkModificator {
  String getName();

  void setName(String name);

  void setHomePath(String path);

  SdkAdditionalData getSdkAdditionalData();
}
