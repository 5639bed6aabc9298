// Stand-in for the IDE host: an SDK (here: an interpreter) with its home path.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  String getHomePath();

  default com.intellij.openapi.vfs.VirtualFile getHomeDirectory() {
    return getHomePath() == null ? null : com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(getHomePath());
  }

  default SdkType getSdkType() {
    return null;
  }

  default SdkAdditionalData getSdkAdditionalData() {
    return null;
  }
}
