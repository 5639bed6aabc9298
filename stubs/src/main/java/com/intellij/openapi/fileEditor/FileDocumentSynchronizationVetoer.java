// Stand-in for the IDE host: an extension that may veto saving a document or reloading it from disk.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileDocumentSynchronizationVetoer {
  public boolean maySaveDocument(Document document, boolean isSaveExplicit) {
    return true;
  }

  public boolean mayReloadFileContent(VirtualFile file, Document document) {
    return true;
  }
}
