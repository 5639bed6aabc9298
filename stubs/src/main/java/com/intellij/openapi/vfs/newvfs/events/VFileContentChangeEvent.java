// Stand-in for the IDE host: a change of a file's content.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileContentChangeEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final long myOldModificationStamp;
  private final long myNewModificationStamp;

  public VFileContentChangeEvent(Object requestor, VirtualFile file, long oldModificationStamp, long newModificationStamp, boolean isFromRefresh) {
    super(requestor, isFromRefresh);
    myFile = file;
    myOldModificationStamp = oldModificationStamp;
    // A stamp of -1 is kept as -1 here; the IDE's event puts the current time in its place.
    myNewModificationStamp = newModificationStamp;
  }

  @Override public VirtualFile getFile() { return myFile; }

  @Override public String getPath() { return myFile.getPath(); }

  public long getOldModificationStamp() { return myOldModificationStamp; }

  public long getModificationStamp() { return myNewModificationStamp; }
}
