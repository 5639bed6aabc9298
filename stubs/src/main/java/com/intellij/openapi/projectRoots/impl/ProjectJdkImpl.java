// Stand-in for the IDE host: a configured SDK with its name, home and roots.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Plain fields hold the SDK's name, home path, version and extra data.
 */
public class ProjectJdkImpl implements Sdk {
  private final String myName;
  private String myHomePath;
  private String myVersionString;
  private com.intellij.openapi.projectRoots.SdkAdditionalData myAdditionalData;

  public ProjectJdkImpl(String name, String homePath) {
    myName = name;
    myHomePath = homePath;
  }

  /**
   * Drops the type, so getSdkType() gives null, unlike the host, which returns it.
   */
  public ProjectJdkImpl(String name, com.intellij.openapi.projectRoots.SdkType sdkType) {
    this(name, (String)null);
  }

  public void setHomePath(String homePath) {
    myHomePath = homePath;
  }

  public String getVersionString() {
    return myVersionString;
  }

  public void setVersionString(String versionString) {
    myVersionString = versionString;
  }

  @Override
  public com.intellij.openapi.projectRoots.SdkAdditionalData getSdkAdditionalData() {
    return myAdditionalData;
  }

  public void setSdkAdditionalData(com.intellij.openapi.projectRoots.SdkAdditionalData data) {
    myAdditionalData = data;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getHomePath() {
    return myHomePath;
  }

  /** The SDK's roots of that kind (none are configured here). */
  public VirtualFile[] getRoots(OrderRootType rootType) {
    return VirtualFile.EMPTY_ARRAY;
  }
}
