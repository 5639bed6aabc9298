// Stand-in for the IDE host: the root node of a parsed file.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

public class FileElement extends LazyParseableElement {
  private PsiFile myFile;

  public FileElement(IElementType type, CharSequence text) {
    super(type, text);
  }

  public PsiFile getPsiFile() {
    return myFile;
  }

  public void setPsiFile(PsiFile file) {
    myFile = file;
  }

  /** The texts of the file's tokens (kept as they are). */
  public com.intellij.util.CharTable getCharTable() {
    return text -> text;
  }

  @Override
  public PsiElement getPsi() {
    return myFile != null ? myFile : super.getPsi();
  }

  @Override
  public PsiFile getContainingFile() {
    return myFile;
  }
}
