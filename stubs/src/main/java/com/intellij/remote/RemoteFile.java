// Stand-in for the IDE host: a path on a remote machine (Unix or Windows separators).
package com.intellij.remote;

public class RemoteFile {
  private final String myPath;

  public RemoteFile(String path) {
    myPath = path;
  }

  /** The child's path below the parent's, with the parent's separator. */
  public RemoteFile(String parent, String child) {
    this(parent.endsWith("/") || parent.endsWith("\\") ? parent + child : parent + (parent.contains("\\") ? "\\" : "/") + child);
  }

  public String getPath() {
    return myPath;
  }

  public static Builder detectSystemByPath(String path) {
    return new Builder(path != null && path.length() > 1 && path.charAt(1) == ':');
  }

  public static class Builder {
    private final boolean myWindows;

    Builder(boolean windows) {
      myWindows = windows;
    }

    public RemoteFile createRemoteFile(String path) {
      return new RemoteFile(myWindows ? path.replace('/', '\\') : path.replace('\\', '/'));
    }
  }
}
