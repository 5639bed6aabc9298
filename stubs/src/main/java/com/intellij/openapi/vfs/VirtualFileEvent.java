// Stand-in for the IDE host: a change of a file of the virtual file system.
package com.intellij.openapi.vfs;

import java.util.EventObject;

/**
 * Carries the file, its parent and whether a save or a refresh caused the change.
 */
public class VirtualFileEvent extends EventObject {
  private final VirtualFile myFile;
  private final VirtualFile myParent;
  private final boolean myFromSave;
  private final boolean myFromRefresh;

  public VirtualFileEvent(Object requestor, VirtualFile file, VirtualFile parent, boolean fromSave, boolean fromRefresh) {
    super(requestor == null ? file : requestor);
    myFile = file;
    myParent = parent;
    myFromSave = fromSave;
    myFromRefresh = fromRefresh;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public VirtualFile getParent() {
    return myParent;
  }

  public String getFileName() {
    return myFile.getName();
  }

  public boolean isFromSave() {
    return myFromSave;
  }

  public boolean isFromRefresh() {
    return myFromRefresh;
  }
}
