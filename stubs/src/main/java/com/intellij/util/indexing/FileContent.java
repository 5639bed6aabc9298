// Stand-in for the IDE host: a file as an index reads it.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileContent {
  VirtualFile getFile();

  FileType getFileType();

  FileType getFileTypeWithoutSubstitution();

  CharSequence getContentAsText();

  default com.intellij.psi.PsiFile getPsiFile() {
    return null;
  }
}
