package com.jetbrains.python.remote;

/**
 * A path on the remote host, joined with the separator of the host's kind of path.
 */
public class RemoteFile {
  private final String myPath;

  public RemoteFile(String parent, String child) {
    boolean windows = isWindowsPath(parent);
    String separator = windows ? "\\" : "/";
    if (parent.endsWith("/") || parent.endsWith("\\")) {
      parent = parent.substring(0, parent.length() - 1);
    }
    myPath = parent + separator + (windows ? child.replace('/', '\\') : child);
  }

  public String getPath() {
    return myPath;
  }

  private static boolean isWindowsPath(String path) {
    return path.length() > 1 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
  }

  @Override
  public String toString() {
    return myPath;
  }
}
