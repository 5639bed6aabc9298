// Stand-in for the IDE host: the selected editor of a project changed.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

public class FileEditorManagerEvent extends java.util.EventObject {
  private final VirtualFile myNewFile;

  public FileEditorManagerEvent(FileEditorManager source, VirtualFile oldFile, VirtualFile newFile) {
    super(source);
    myNewFile = newFile;
  }

  public VirtualFile getNewFile() {
    return myNewFile;
  }
}
