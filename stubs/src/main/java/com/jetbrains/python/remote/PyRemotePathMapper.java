// Stand-in for the IDE host (the Python plug-in): maps local paths to remote ones.
package com.jetbrains.python.remote;

import com.intellij.util.AbstractPathMapper;
import com.intellij.util.PathMappingSettings;

public class PyRemotePathMapper extends AbstractPathMapper {
  public static PyRemotePathMapper fromSettings(PathMappingSettings settings, PyPathMappingType type) {
    return new PyRemotePathMapper();
  }

  public enum PyPathMappingType {
    USER_DEFINED
  }
}
