// Stand-in for the IDE host: a file moved to another folder; the event's file is the moved file.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileMoveEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myOldParent;

  public VFileMoveEvent(Object requestor, VirtualFile file, VirtualFile oldParent) {
    super(requestor, false);
    myFile = file;
    myOldParent = oldParent;
  }

  @Override public VirtualFile getFile() { return myFile; }

  @Override public String getPath() { return myFile.getPath(); }

  public String getOldPath() { return myOldParent.getPath() + "/" + myFile.getName(); }
}
