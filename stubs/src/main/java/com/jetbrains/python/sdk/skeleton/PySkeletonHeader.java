// Stand-in for the IDE host (the Python plug-in): the version header that the skeleton generator prints first.
package com.jetbrains.python.sdk.skeleton;

public class PySkeletonHeader {
  private final String myVersion;

  private PySkeletonHeader(String version) {
    myVersion = version;
  }

  public static PySkeletonHeader fromVersionString(String version) {
    return new PySkeletonHeader(version);
  }

  public String getVersion() {
    return myVersion;
  }
}
