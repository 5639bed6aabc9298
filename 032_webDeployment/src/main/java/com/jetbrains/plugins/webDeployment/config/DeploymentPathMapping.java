/*
 * Holds one row of deployment configuration that ties a local project folder to a folder on a
 * server and to a web path under the server's base URL, and translates paths between these three
 * spaces. XML serialization stores it as a "mapping" tag with "local", "deploy" and "web"
 * attributes, and the local path is written with system-independent separators. Translations that
 * involve the deploy path read the server's access type. Protocol-based access uses the deploy
 * path with a leading slash. Other access joins the server's mounted folder with the deploy path
 * and compares it with local filesystem paths. The mapping methods check validity with
 * LOG.assertTrue before joining the remainder of a path onto the target root.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.Nullable;

/**
 * Maps local (project) path to server deploy/web path
 */
@Tag("mapping")
public class DeploymentPathMapping implements Cloneable {
  /**
   * Used by the mapping methods to report a mapping whose local, web or deploy path is not valid,
   * including the mapping's toString in the message.
   */
  private static final Logger LOG = Logger.getInstance(DeploymentPathMapping.class.getName());

  /**
   * Absolute path on filesystem
   */
  private String myLocalPath;
  /**
   * Path relative to mounted folder or to server root
   */
  private String myDeployPath;
  /**
   * Path relative to server's web root folder (base URL)
   */
  private String myWebPath;


  /**
   * The stored configuration uses system-independent separators, so the same project file reads
   * the same way on every OS.
   */
  @Attribute("local")
  public String getSerializedLocalPath() {
    return myLocalPath != null ? FileUtil.toSystemIndependentName(myLocalPath) : null;
  }

  /**
   * Reading back does no conversion, so the field keeps whatever separators the stored value has;
   * getPresentableLocalPath converts them for display.
   */
  public void setSerializedLocalPath(String localPath) {
    // keep original separators
    setLocalPath(localPath);
  }

  /**
   * Transient stops XML serialization from writing the raw path a second time; only the "local"
   * attribute getter is persisted.
   */
  @Transient
  public String getLocalPath() {
    return myLocalPath;
  }

  public void setLocalPath(String path) {
    myLocalPath = path;
  }

  public String getPresentableLocalPath() {
    return myLocalPath != null ? FileUtil.toSystemDependentName(myLocalPath) : null;
  }

  @Attribute("deploy")
  public String getDeployPath() {
    return myDeployPath;
  }

  public void setDeployPath(String path) {
    myDeployPath = path;
  }

  @Attribute("web")
  public String getWebPath() {
    return myWebPath;
  }

  public void setWebPath(String path) {
    myWebPath = path;
  }

  /**
   * True only when all three paths are null or empty, such as a blank row, so such a mapping maps
   * nothing.
   */
  public boolean isDegenerate() {
    return StringUtil.isEmpty(myLocalPath) && StringUtil.isEmpty(myDeployPath) && StringUtil.isEmpty(myWebPath);
  }

  /**
   * A shallow copy is enough because every field is an immutable String. The catch branch cannot
   * run because the class implements Cloneable.
   */
  public DeploymentPathMapping clone() {
    try {
      return (DeploymentPathMapping)super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final DeploymentPathMapping mapping = (DeploymentPathMapping)o;

    // notNullize makes a null path and an empty path compare as equal, so a mapping that was never
    // set equals one that was cleared.
    if (!Comparing.equal(StringUtil.notNullize(myDeployPath), StringUtil.notNullize(mapping.myDeployPath)))
      return false;
    if (!Comparing.equal(StringUtil.notNullize(myLocalPath), StringUtil.notNullize(mapping.myLocalPath)))
      return false;
    if (!Comparing.equal(StringUtil.notNullize(myWebPath), StringUtil.notNullize(mapping.myWebPath)))
      return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = (myLocalPath != null ? myLocalPath.hashCode() : 0);
    result = 31 * result + (myDeployPath != null ? myDeployPath.hashCode() : 0);
    result = 31 * result + (myWebPath != null ? myWebPath.hashCode() : 0);
    return result;
  }

  public String toString() {
    return "DeploymentPathMapping{" +
           "localPath='" + myLocalPath + '\'' +
           ", deployPath='" + myDeployPath + '\'' +
           ", webPath='" + myWebPath + '\'' +
           '}';
  }

  /**
   * True when path lies under this mapping's local path. Non-strict also accepts path equal to the
   * local path (empty remainder), and strict rejects it. An empty path or an invalid local path
   * gives false.
   */
  public boolean isParentForLocalPath(final String path, final boolean strict) {
    if (!isLocalPathValid() || StringUtil.isEmpty(path)) {
      return false;
    }
    final String remainder = getPathRemainderForLocal(path);
    return remainder != null && (!strict || remainder.length() > 0);
  }

  /**
   * The reverse of isParentForLocalPath: it asks whether this mapping's local path lies under
   * localPath, using the case sensitivity of the local filesystem.
   */
  public boolean isChildForLocalPath(final String localPath, final boolean strict) {
    if (!isLocalPathValid()) {
      return false;
    }
    final String remainder = DeploymentPathUtils.getPathRemainder(localPath, myLocalPath, SystemInfo.isFileSystemCaseSensitive);
    return remainder != null && (!strict || remainder.length() > 0);
  }

  /**
   *
   * @param childLocalPath local path to test
   * @return relative path if path is child for myLocalPath or null
   */
  @Nullable
  public String getPathRemainderForLocal(final String childLocalPath) {
    return DeploymentPathUtils.getPathRemainder(myLocalPath, childLocalPath, SystemInfo.isFileSystemCaseSensitive);
  }

  /**
   * Works on a VFS file name; a deploy path that fails validation yields a null remainder and so
   * false.
   */
  public boolean isParentForDeployPath(final FileName deployPath, final boolean strict, final WebServerConfig server) {
    final String remainder = getPathRemainderForDeploy(deployPath, server);
    return remainder != null && (!strict || remainder.length() > 0);
  }

  /**
   * The same test as the FileName overload, for a RemotePath, whose path is used as it stands.
   */
  public boolean isParentForDeployPath(final WebServerConfig.RemotePath deployPath, final boolean strict, final WebServerConfig server) {
    final String remainder = getPathRemainderForDeploy(deployPath, server);
    return remainder != null && (!strict || remainder.length() > 0);
  }

  /**
   * The reverse of isParentForDeployPath. In the protocol branch the given path is the parent and
   * myDeployPath is compared without the added leading slash.
   */
  public boolean isChildForDeployPath(final FileName deployPath, final boolean strict, final WebServerConfig server) {
    // for mapped access deploy paths are always absolute (relative to filesystem root), so transform to local paths
    final boolean isProtocolBased = server.getFileTransferConfig().getAccessType().isProtocolBased();
    if (!isDeployPathValid(isProtocolBased)) {
      return false;
    }
    String remainder;
    if (isProtocolBased) {
      remainder = DeploymentPathUtils.getPathRemainder(deployPath.getPath(), myDeployPath, server.isCaseSensitive());
    } else {
      // In mapped mode the mapping's root is the mounted folder plus the deploy path, and the
      // given VFS name is turned into a local path before comparing.
      final String fullDeployPath = DeploymentPathUtils.join(server.getFileTransferConfig().getMountedFolder(), myDeployPath);
      remainder = DeploymentPathUtils.getPathRemainder(DeploymentPathUtils.getLocalPath(deployPath), fullDeployPath, server.isCaseSensitive());
    }
    return remainder != null && (!strict || remainder.length() > 0);
  }

  /**
   *
   * @param childDeployPath absolute deploy path to test
   * @param server server whose access type and mounted folder are used
   * @return relative path if childDeployPath is child for this mapping's deploy path or null
   */
  @Nullable
  private String getPathRemainderForDeploy(final FileName childDeployPath, final WebServerConfig server) {
    final boolean isProtocolBased = server.getFileTransferConfig().getAccessType().isProtocolBased();
    if (!isDeployPathValid(isProtocolBased)) {
      return null;
    }
    // The leading slash lets a deploy path stored as "site" match remote paths such as
    // "/site/css/a.css", which leaves the remainder for css/a.css.
    if (isProtocolBased) {
      return DeploymentPathUtils.getPathRemainder(ensureRelative(myDeployPath), childDeployPath.getPath(), server.isCaseSensitive());
    }
    // mapped ftp
    final String fullDeployPath = DeploymentPathUtils.join(server.getFileTransferConfig().getMountedFolder(), myDeployPath);
    // The child is converted from a VFS name to a local path because in mapped mode the full
    // deploy path is a local filesystem path.
    return DeploymentPathUtils.getPathRemainder(fullDeployPath, DeploymentPathUtils.getLocalPath(childDeployPath), 
                                                server.isCaseSensitive());
  }

  /**
   *
   * @param childDeployPath remote deploy path to test
   * @param server server whose access type and mounted folder are used
   * @return relative path if childDeployPath is child for this mapping's deploy path or null
   */
  @Nullable
  private String getPathRemainderForDeploy(final WebServerConfig.RemotePath childDeployPath, final WebServerConfig server) {
    final boolean isProtocolBased = server.getFileTransferConfig().getAccessType().isProtocolBased();
    if (!isDeployPathValid(isProtocolBased)) {
      return null;
    }
    if (isProtocolBased) {
      return DeploymentPathUtils.getPathRemainder(ensureRelative(myDeployPath), childDeployPath.path, server.isCaseSensitive());
    }
    // mapped ftp
    final String fullDeployPath = DeploymentPathUtils.join(server.getFileTransferConfig().getMountedFolder(), myDeployPath);
    // Unlike the FileName overload, the RemotePath's path is compared as it stands, so in mapped
    // mode it is expected in local form, as mapToDeployPath builds it.
    return DeploymentPathUtils.getPathRemainder(fullDeployPath, childDeployPath.path, server.isCaseSensitive());
  }

  /**
   * For example, with web path "/app", local path "/proj" and localPath "/proj/a/b.html", the
   * result joins "/app" with the remainder for a/b.html.
   */
  public String mapToWebPath(final String localPath) {
    LOG.assertTrue(isWebPathValid(), "web path is invalid for " + this);
    final String remainder = getPathRemainderForLocal(localPath);
    return DeploymentPathUtils.join(myWebPath, remainder);
  }

  public WebServerConfig.RemotePath mapToDeployPath(final FileObject local, final WebServerConfig server) {
    // The VFS file object is reduced to its local path string and then mapped like any other local
    // path.
    return mapToDeployPath(DeploymentPathUtils.getLocalPath(local), server);
  }

  public WebServerConfig.RemotePath mapToDeployPath(final String localPath, final WebServerConfig server) {
    // for mapped access deploy paths are always absolute (relative to filesystem root), so convert to local fs
    final boolean isProtocolBased = server.getFileTransferConfig().getAccessType().isProtocolBased();
    // Validity depends on the access type, because drive-letter and UNC deploy paths are rejected
    // only for mapped access on Windows.
    LOG.assertTrue(isDeployPathValid(isProtocolBased), "deploy path is invalid for " + this);
    final String remainder = getPathRemainderForLocal(localPath);
    if (isProtocolBased) {
      return new WebServerConfig.RemotePath(DeploymentPathUtils.join(ensureRelative(myDeployPath), remainder));
    }
    // mapped ftp
    final String fullDeployPath = DeploymentPathUtils.join(server.getFileTransferConfig().getMountedFolder(), myDeployPath);
    // For mapped access the result is mounted folder, then deploy path, then remainder, with OS
    // separators, such as a path under the mounted drive on Windows.
    final String fullPath = DeploymentPathUtils.join(fullDeployPath, remainder);
    return new WebServerConfig.RemotePath(FileUtil.toSystemDependentName(fullPath));
  }

  /**
   * The server-side root of this mapping, with no remainder, built the same way as in
   * mapToDeployPath but without the validity assertion.
   */
  public WebServerConfig.RemotePath getFullDeployPath(final WebServerConfig server) {
    final boolean isProtocolBased = server.getFileTransferConfig().getAccessType().isProtocolBased();
    if (isProtocolBased) {
      return new WebServerConfig.RemotePath(ensureRelative(myDeployPath));
    }
    // mapped ftp, convert to local
    String path = DeploymentPathUtils.join(server.getFileTransferConfig().getMountedFolder(), myDeployPath);
    return new WebServerConfig.RemotePath(FileUtil.toSystemDependentName(path));
  }

  public String mapToLocalPath(final FileObject deploy, final WebServerConfig server) {
    // The deploy file's VFS name is enough, because mapping works on paths and does not touch the
    // file.
    return mapToLocalPath(deploy.getName(), server);
  }

  public FileObject mapToLocalFile(final FileObject deploy, final WebServerConfig server) throws FileSystemException {
    // Resolves the mapped path to a VFS file; getLocalFile may throw FileSystemException.
    return DeploymentPathUtils.getLocalFile(mapToLocalPath(deploy, server));
  }

  public String mapToLocalPath(final FileName deployedFileName, final WebServerConfig server) {
    // The inverse of mapToDeployPath: the remainder under the deploy root is joined onto the local
    // path.
    LOG.assertTrue(isLocalPathValid(), "local path is invalid for " + this);
    final String remainder = getPathRemainderForDeploy(deployedFileName, server);
    return DeploymentPathUtils.join(myLocalPath, remainder);
  }

  public boolean isLocalPathValid() {
    return StringUtil.isNotEmpty(getLocalPath());
  }
  
  public boolean isWebPathValid() {
    return StringUtil.isNotEmpty(getWebPath());
  }

  /**
   *
   * @return true if deployPath can safely used for protocol based access deployment or relative path in mapped access
   */
  public boolean isDeployPathValid(final boolean isProtocolBased) {
    // The validation message is discarded, and only its absence counts as valid.
    return validateDeployPath(getDeployPath(), isProtocolBased) == null;
  }
  
  @Nullable
  public static String validateDeployPath(final String deployPath, final boolean isProtocolBased) {
    if (StringUtil.isEmpty(deployPath)) {
      return WDBundle.message("deploy.path.is.empty", StringUtil.notNullize(deployPath));
    }
    if (!isProtocolBased && SystemInfo.isWindows) {
      if (deployPath.length() >= 2 && Character.isLetter(deployPath.charAt(0)) && deployPath.charAt(1) == ':') {
        return WDBundle.message("deploy.path.is.not.relative", deployPath);
      } 
      if (SystemInfo.isWindows && deployPath.startsWith("\\\\")) {
        return WDBundle.message("unc.path.not.supported", deployPath);
      }
    }
    return null;
  }

  public boolean isParentByDeployPath(final DeploymentPathMapping mapping, final boolean caseSensitive) {
    // Compares the raw deploy paths, so the mounted folder and the leading slash play no part. It
    // is true when the other mapping's deploy path equals or lies under this one.
    return DeploymentPathUtils.getPathRemainder(getDeployPath(), mapping.getDeployPath(), caseSensitive) != null;
  }

  /**
   *
   * @param childWebPath web path to test
   * @return relative path if childWebPath equals to myWebPath or child of myWebPath; null otherwise
   */
  @Nullable
  public String getPathRemainderForWeb(final String childWebPath) {
    if (StringUtil.isEmpty(childWebPath)) {
      return null;
    }
    // Web paths are always compared case-insensitively, whatever the server's setting.
    return DeploymentPathUtils.getPathRemainder(myWebPath, childWebPath, false);
  }

  /**
   * Strict excludes the web path itself, and an empty web path on either side gives false.
   */
  public boolean isParentForWebPath(final String path, final boolean strict) {
    if (!isWebPathValid()) {
      return false;
    }
    final String remainder = getPathRemainderForWeb(path);
    return remainder != null && (!strict || remainder.length() > 0);
  }

  public boolean isParentByWebPath(final DeploymentPathMapping mapping) {
    // Uses the same case-insensitive comparison as getPathRemainderForWeb, without its empty-path
    // guard.
    return DeploymentPathUtils.getPathRemainder(getWebPath(), mapping.getWebPath(), false) != null;
  }

  public String mapWebToLocalPath(final String path) {
    LOG.assertTrue(isLocalPathValid(), "local path is invalid for " + this);
    final String remainder = getPathRemainderForWeb(path);
    // For example, with web path "/app" and local path "/proj", "/app/x.html" maps to "/proj"
    // joined with x.html, in OS separators.
    return FileUtil.toSystemDependentName(DeploymentPathUtils.join(myLocalPath, remainder));
  }

  private static String ensureRelative(final String str) {
    // Prefixes a slash only when one is missing: "www" becomes "/www" and "/www" is returned
    // unchanged.
    return str.startsWith("/") ? str : "/" + str; 
  }
}
