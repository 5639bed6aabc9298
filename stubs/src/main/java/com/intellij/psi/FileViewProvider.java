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

  /** The leaf at the offset in the tree of the given language. */
  default PsiElement findElementAt(int offset, Language language) {
    PsiFile file = getPsi(language);
    return file == null ? null : file.findElementAt(offset);
  }

  /** The reference at the offset in the tree of the given language. */
  default PsiReference findReferenceAt(int offset, Language language) {
    PsiFile file = getPsi(language);
    return file == null ? null : file.findReferenceAt(offset);
  }

  /** The leaf at the offset in the tree of the view's language of that class. */
  default PsiElement findElementAt(int offset, Class<? extends Language> language) {
    if (language.isInstance(getBaseLanguage())) return findElementAt(offset, getBaseLanguage());
    if (this instanceof MultiplePsiFilesPerDocumentFileViewProvider) {
      for (Language each : ((MultiplePsiFilesPerDocumentFileViewProvider)this).getLanguages()) {
        if (language.isInstance(each)) return findElementAt(offset, each);
      }
    }
    return null;
  }

  /** The document of the file (none for a file that is not on disk). */
  default com.intellij.openapi.editor.Document getDocument() {
    return getVirtualFile() == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(getVirtualFile());
  }
}
