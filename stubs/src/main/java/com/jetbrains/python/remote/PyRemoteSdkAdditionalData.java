// Stand-in for the IDE host (the Python plug-in): a remote interpreter's data kept with its SDK.
package com.jetbrains.python.remote;

import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.util.PathMappingSettings;

public class PyRemoteSdkAdditionalData extends PyRemoteSdkAdditionalDataBase implements SdkAdditionalData {
  private PathMappingSettings myPathMappings = new PathMappingSettings();

  public PathMappingSettings getPathMappings() {
    return myPathMappings;
  }

  public void setPathMappings(PathMappingSettings pathMappings) {
    myPathMappings = pathMappings;
  }
}
