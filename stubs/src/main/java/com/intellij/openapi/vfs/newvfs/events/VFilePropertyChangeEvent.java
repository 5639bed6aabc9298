// Stand-in for the IDE host: a property of a file changed (a rename changes its name).
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFilePropertyChangeEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final String myPropertyName;
  private final Object myOldValue;
  private final Object myNewValue;

  public VFilePropertyChangeEvent(Object requestor, VirtualFile file, String propertyName, Object oldValue, Object newValue, boolean isFromRefresh) {
    super(requestor, isFromRefresh);
    myFile = file;
    myPropertyName = propertyName;
    myOldValue = oldValue;
    myNewValue = newValue;
  }

  @Override public VirtualFile getFile() { return myFile; }

  @Override public String getPath() { return myFile.getPath(); }

  public boolean isRename() { return VirtualFile.PROP_NAME.equals(myPropertyName); }

  /** The path before the change (for a rename: with the old name). */
  public String getOldPath() {
    if (!isRename() || myFile.getParent() == null) return getPath();
    return myFile.getParent().getPath() + "/" + myOldValue;
  }
}
