// Stand-in for the IDE host: a change in the file system.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
  private final Object myRequestor;
  private final boolean myIsFromRefresh;

  protected VFileEvent(Object requestor, boolean isFromRefresh) {
    myRequestor = requestor;
    myIsFromRefresh = isFromRefresh;
  }

  public abstract VirtualFile getFile();

  public abstract String getPath();

  public Object getRequestor() { return myRequestor; }

  public boolean isFromRefresh() { return myIsFromRefresh; }
}
