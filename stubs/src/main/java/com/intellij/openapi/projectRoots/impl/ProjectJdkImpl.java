// Stand-in for the IDE host: a configured SDK with its name, home and roots.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectJdkImpl implements Sdk {
  private final String myName;
  private final String myHomePath;

  public ProjectJdkImpl(String name, String homePath) {
    myName = name;
    myHomePath = homePath;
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
