// Stand-in for the IDE host: a path on a remote machine (Unix or Windows separators).
package com.intellij.remote;

public class RemoteFile {
  private final String myPath;

  public RemoteFile(String path) {
    myPath = path;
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
