// Stand-in for the IDE host: the text of a file and the language it is parsed in.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileViewProvider {
  PsiManager getManager();

  VirtualFile getVirtualFile();

  CharSequence getContents();

  Language getBaseLanguage();

  default PsiFile getPsi(Language language) {
    return null;
  }

  /** The document of the file (none for a file that is not on disk). */
  default com.intellij.openapi.editor.Document getDocument() {
    return getVirtualFile() == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(getVirtualFile());
  }
}
