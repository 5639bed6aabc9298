// Stand-in for the IDE host: a file system of virtual files.
package com.intellij.openapi.vfs;

public abstract class VirtualFileSystem {
  public abstract String getProtocol();

  /** The file at that path in this file system, or null. */
  private final java.util.List<VirtualFileListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  public void addVirtualFileListener(VirtualFileListener listener) {
    myListeners.add(listener);
  }

  public void removeVirtualFileListener(VirtualFileListener listener) {
    myListeners.remove(listener);
  }

  public VirtualFile findFileByPath(String path) {
    return null;
  }

  public void refresh(boolean asynchronous) {
  }

  public VirtualFile refreshAndFindFileByPath(String path) {
    return null;
  }

  /** Gives the file that name, where this file system can. */
  public void renameFile(Object requestor, VirtualFile file, String newName) throws java.io.IOException {
    throw new java.io.IOException("cannot rename " + file);
  }
}
