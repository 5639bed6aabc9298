// Stand-in for the IDE host: the document manager's implementation class (its static helpers; the manager itself here).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

public class FileDocumentManagerImpl extends FileDocumentManager {
  /** Tells the file's editors that its modified state may have changed (no editor tabs here: nothing to tell). */
  public static void updateModifiedProperty(VirtualFile file) {
  }

  public static FileDocumentManager getInstance() {
    return FileDocumentManager.getInstance();
  }
}
