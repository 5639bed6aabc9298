// Stand-in for the IDE host (the Python plug-in): a remote interpreter's source root to download.
package com.jetbrains.python.remote;

import com.intellij.util.PathMappingSettings;

import java.io.File;

public class PyRemoteSourceItem {
  private final String myPath;
  private final String myRootPath;
  private final int mySize;
  private String myLocalPrefix;

  public PyRemoteSourceItem(String path) {
    this(path, path, 0);
  }

  /** A remote file below a sys.path root, with its size. */
  public PyRemoteSourceItem(String path, String rootPath, int size) {
    myPath = path;
    myRootPath = rootPath;
    mySize = size;
  }

  public String getPath() {
    return myPath;
  }

  public String getRootPath() {
    return myRootPath;
  }

  public int getSize() {
    return mySize;
  }

  public String generateRootFolderName() {
    return String.valueOf(myRootPath.hashCode());
  }

  public void setLocalPrefix(String localPrefix) {
    myLocalPrefix = localPrefix;
  }

  public String getLocalRelativePath() {
    return myLocalPrefix;
  }

  /** The file's path below its root, e.g. "json/decoder.py". */
  public String getModule() {
    String root = myRootPath.endsWith("/") ? myRootPath : myRootPath + "/";
    return myPath.startsWith(root) ? myPath.substring(root.length()) : new File(myPath).getName();
  }

  /** Where the file goes below a local folder: below the local prefix, if any. */
  public String getArcPath() {
    return myLocalPrefix != null ? myLocalPrefix + "/" + getModule() : getModule();
  }

  public File getLocalFile(String localRoot) {
    return new File(localRoot, getArcPath());
  }

  /** Whether the local copy below that folder is missing or of another size. */
  public boolean shouldCopy(String localRoot) {
    File file = getLocalFile(localRoot);
    return !file.isFile() || file.length() != mySize;
  }

  public void addRootMappingTo(PathMappingSettings settings, String localRoot) {
  }
}
