// Stand-in for the IDE host: a file copied; the event's file is the original, its path the new copy's.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileCopyEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myNewParent;
  private final String myNewChildName;

  public VFileCopyEvent(Object requestor, VirtualFile original, VirtualFile newParent, String newChildName) {
    super(requestor, false);
    myFile = original;
    myNewParent = newParent;
    myNewChildName = newChildName;
  }

  @Override public VirtualFile getFile() { return myFile; }

  @Override public String getPath() { return myNewParent.getPath() + "/" + myNewChildName; }
}
