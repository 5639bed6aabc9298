package com.jetbrains.appengine.facet;

import com.intellij.facet.FacetConfiguration;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Settings of the App Engine facet: the SDK folder and the application root (the folder of app.yaml).
 */
public class AppEngineFacetConfiguration implements FacetConfiguration {
  private String mySdkFolder;
  private String myProjectRoot;

  public String getSdkFolder() {
    return mySdkFolder;
  }

  public void setSdkFolder(String sdkFolder) {
    mySdkFolder = sdkFolder;
  }

  public String getProjectRoot() {
    return myProjectRoot;
  }

  public void setProjectRoot(String projectRoot) {
    myProjectRoot = projectRoot;
  }

  public VirtualFile getProjectRootFolderFile() {
    return myProjectRoot == null ? null : LocalFileSystem.getInstance().findFileByPath(myProjectRoot);
  }
}
