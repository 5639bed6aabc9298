// Stand-in for the IDE host: the document manager's implementation class (the manager itself here).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileDocumentManager;

public class FileDocumentManagerImpl {
  public static FileDocumentManager getInstance() {
    return FileDocumentManager.getInstance();
  }
}
