package com.jetbrains.appengine.facet;

import com.intellij.facet.FacetConfiguration;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.appengine.util.AppEngineUtil;

import java.io.File;

/**
 * Settings of the App Engine facet: the SDK folder and the application root (the folder of app.yaml).
 */
public class AppEngineFacetConfiguration implements FacetConfiguration {
  private String mySdkFolder;
  private String myProjectRoot;

  /**
   * The settings for an application in that folder: the folder is its root; the SDK folder is the
   * folder of dev_appserver.py on the PATH, else empty.
   */
  public static AppEngineFacetConfiguration fromProjectDirectory(VirtualFile baseDir) {
    AppEngineFacetConfiguration configuration = new AppEngineFacetConfiguration();
    configuration.setProjectRoot(baseDir.getPath());
    configuration.setSdkFolder("");
    for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      if (!dir.isEmpty() && AppEngineUtil.isAppEngineSdkFolder(dir)) {
        configuration.setSdkFolder(dir);
        break;
      }
    }
    return configuration;
  }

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
