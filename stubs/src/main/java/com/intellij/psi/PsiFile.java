// Stand-in for the IDE host: a parsed file.
package com.intellij.psi;

import com.intellij.navigation.Navigatable;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement, Navigatable {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  VirtualFile getVirtualFile();

  String getName();

  default FileViewProvider getViewProvider() {
    return null;
  }

  default FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }

  default PsiElement findElementAt(int offset) {
    return null;
  }
}
