// Stand-in for the IDE host: the selected editor of a project changed.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

public class FileEditorManagerEvent extends java.util.EventObject {
  private final VirtualFile myNewFile;

  public FileEditorManagerEvent(FileEditorManager source, VirtualFile oldFile, VirtualFile newFile) {
    super(source);
    myNewFile = newFile;
  }

  /** The newly selected editor (the first editor of the new file here), or null. */
  public FileEditor getNewEditor() {
    if (myNewFile == null) return null;
    FileEditor[] editors = ((FileEditorManager)getSource()).getEditors(myNewFile);
    return editors.length == 0 ? null : editors[0];
  }

  public VirtualFile getNewFile() {
    return myNewFile;
  }
}
