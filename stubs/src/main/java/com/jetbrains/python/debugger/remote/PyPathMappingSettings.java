// Stand-in for the IDE host (the Python plug-in): path mappings between this machine and a remote interpreter's.
package com.jetbrains.python.debugger.remote;

import com.intellij.util.PathMappingSettings;

public class PyPathMappingSettings extends PathMappingSettings {
  /** The local path of a remote one: the first mapping whose remote root holds it, else the path as given. */
  public String convertToLocal(String remotePath) {
    for (PathMapping mapping : getPathMappings()) {
      String remote = mapping.getRemoteRoot();
      if (remote != null && remotePath.startsWith(remote)) return mapping.getLocalRoot() + remotePath.substring(remote.length());
    }
    return remotePath;
  }
}
