// Stand-in for the IDE host: a file created.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile myFile;

  public VFileCreateEvent(Object requestor, VirtualFile file, boolean isFromRefresh) {
    super(requestor, isFromRefresh);
    myFile = file;
  }

  /**
   * Returns the file that was given; the IDE's event looks the child up by name in its parent.
   */
  @Override public VirtualFile getFile() { return myFile; }

  @Override public String getPath() { return myFile.getPath(); }
}
