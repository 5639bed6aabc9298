// Stand-in for the IDE host: finds virtual files by URL
package com.intellij.openapi.vfs;

public class VirtualFileManager {
  /** The application's topic of file system changes. */
  public static final com.intellij.util.messages.Topic<com.intellij.openapi.vfs.newvfs.BulkFileListener> VFS_CHANGES =
    new com.intellij.util.messages.Topic<>("VFS changes", com.intellij.openapi.vfs.newvfs.BulkFileListener.class);

}
