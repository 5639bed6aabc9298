// Stand-in for the IDE host (the Python plug-in): a remote interpreter's source root to download.
package com.jetbrains.python.remote;

import com.intellij.util.PathMappingSettings;

public class PyRemoteSourceItem {
  private final String myPath;
  private String myLocalPrefix;

  public PyRemoteSourceItem(String path) {
    myPath = path;
  }

  public String getPath() {
    return myPath;
  }

  public String getRootPath() {
    return myPath;
  }

  public String generateRootFolderName() {
    return String.valueOf(myPath.hashCode());
  }

  public void setLocalPrefix(String localPrefix) {
    myLocalPrefix = localPrefix;
  }

  public String getLocalRelativePath() {
    return myLocalPrefix;
  }

  public void addRootMappingTo(PathMappingSettings settings, String localRoot) {
  }
}
