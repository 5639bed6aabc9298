// Stand-in for the IDE host: a parsed file.
package com.intellij.psi;

import com.intellij.navigation.Navigatable;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiFileSystemItem, Navigatable, NavigatablePsiElement {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  @Override
  default boolean canNavigateToSource() {
    return canNavigate();
  }

  VirtualFile getVirtualFile();

  String getName();

  default FileViewProvider getViewProvider() {
    return null;
  }

  /** The leaf at the offset. */
  default PsiElement findElementAt(int offset) {
    com.intellij.lang.ASTNode node = getNode();
    if (node == null || offset < 0 || offset >= node.getTextLength()) return null;
    while (node.getFirstChildNode() != null) {
      com.intellij.lang.ASTNode child = node.getFirstChildNode();
      while (child.getTreeNext() != null && child.getTextRange().getEndOffset() <= offset) child = child.getTreeNext();
      node = child;
    }
    return node.getPsi();
  }

  default PsiReference findReferenceAt(int offset) {
    return null;
  }

  default boolean isPhysical() {
    return true;
  }

  /** The file this one is a copy of (for completion), else the file itself. */
  /** A file of its own has no context; an injected fragment's or a code fragment's file names its place. */
  @Override
  default PsiElement getContext() {
    return null;
  }

  default PsiFile getOriginalFile() {
    return this;
  }

  default PsiDirectory getContainingDirectory() {
    return null;
  }

  /** The folder of the file. */
  @Override
  default PsiDirectory getParent() {
    return getContainingDirectory();
  }

  default long getModificationStamp() {
    return 0;
  }

  default FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }
}
