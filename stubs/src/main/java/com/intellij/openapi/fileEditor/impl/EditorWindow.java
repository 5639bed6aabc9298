// Stand-in for the IDE host: one editor window (a tab group) of a project's editors.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public class EditorWindow {
  public List<EditorComposite> getAllComposites() {
    return List.of();
  }

  public void closeFile(VirtualFile file) {
  }
}
