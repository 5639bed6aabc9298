package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.util.SystemInfo;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;

/**
 * A path excluded from deployment for one server: a local path (under the project) or a remote path (on the
 * server). Everything at or below it is excluded.
 */
@Tag("excludedPath")
public class ExcludedPath implements Cloneable {
  private boolean myLocal;
  private String myPath;

  public ExcludedPath() {
  }

  public ExcludedPath(final boolean local, final String path) {
    myLocal = local;
    myPath = path;
  }

  @Attribute("local")
  public boolean isLocal() {
    return myLocal;
  }

  public void setLocal(final boolean local) {
    myLocal = local;
  }

  @Attribute("path")
  public String getPath() {
    return myPath;
  }

  public void setPath(final String path) {
    myPath = path;
  }

  public boolean isParentForLocalPath(final String localPath) {
    return myLocal && DeploymentPathUtils.isAncestor(myPath, localPath, SystemInfo.isFileSystemCaseSensitive);
  }

  public boolean isParentForRemotePath(final WebServerConfig.RemotePath remotePath, final WebServerConfig server) {
    return !myLocal && DeploymentPathUtils.isAncestor(myPath, remotePath.path, server.isCaseSensitive());
  }

  public ExcludedPath clone() {
    return new ExcludedPath(myLocal, myPath);
  }
}
