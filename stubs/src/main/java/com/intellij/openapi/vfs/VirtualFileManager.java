// Stand-in for the IDE host: finds virtual files by URL
package com.intellij.openapi.vfs;

public class VirtualFileManager {
  /** The application's topic of file system changes. */
  public static final com.intellij.util.messages.Topic<com.intellij.openapi.vfs.newvfs.BulkFileListener> VFS_CHANGES =
    new com.intellij.util.messages.Topic<>("VFS changes", com.intellij.openapi.vfs.newvfs.BulkFileListener.class);


  /** A dependency of cached values that changes with the file system's structure. */
  public static final com.intellij.openapi.util.ModificationTracker VFS_STRUCTURE_MODIFICATIONS = () -> 0;

  private static final VirtualFileManager ourInstance = new VirtualFileManager();

  public static VirtualFileManager getInstance() {
    return ourInstance;
  }

  /** Nothing here changes files behind the program's back: the listener hears nothing. */
  public void addVirtualFileListener(VirtualFileListener listener, com.intellij.openapi.Disposable parentDisposable) {
  }

  /** Nothing listens to property changes here. */
  public void notifyPropertyChanged(VirtualFile file, String property, Object oldValue, Object newValue) {
  }

  /** The file system of that protocol: the local one for "file", else the one registered (com.intellij.virtualFileSystem) under that key. */
  public VirtualFileSystem getFileSystem(String protocol) {
    if ("file".equals(protocol)) return LocalFileSystem.getInstance();
    for (com.intellij.idea.Registry.Entry entry : com.intellij.idea.Registry.entries("com.intellij.virtualFileSystem")) {
      if (protocol != null && protocol.equals(entry.attributes.get("key")) && entry.instance instanceof VirtualFileSystem) return (VirtualFileSystem)entry.instance;
    }
    return null;
  }

  /** The file of a URL <protocol>://<path>, found in the file system of its protocol. */
  public VirtualFile findFileByUrl(String url) {
    int separator = url.indexOf("://");
    if (separator < 0) return null;
    VirtualFileSystem fileSystem = getFileSystem(url.substring(0, separator));
    return fileSystem == null ? null : fileSystem.findFileByPath(url.substring(separator + 3));
  }

  /** The local file at the path. */
  public VirtualFile findFileByNioPath(java.nio.file.Path path) {
    return LocalFileSystem.getInstance().findFileByPath(path.toString());
  }
}
