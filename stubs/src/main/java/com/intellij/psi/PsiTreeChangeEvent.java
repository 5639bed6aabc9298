// Stand-in for the IDE host: a change of a parsed file's tree, as the tree's listeners are told of it.
package com.intellij.psi;

public class PsiTreeChangeEvent extends java.util.EventObject {
  private final PsiFile myFile;
  private final PsiElement myParent;
  private final PsiElement myChild;
  private final PsiElement myOldChild;
  private final PsiElement myNewChild;

  public PsiTreeChangeEvent(PsiFile file, PsiElement parent, PsiElement child, PsiElement oldChild, PsiElement newChild) {
    super(parent);
    myFile = file;
    myParent = parent;
    myChild = child;
    myOldChild = oldChild;
    myNewChild = newChild;
  }

  public PsiFile getFile() { return myFile; }
  public PsiElement getParent() { return myParent; }
  /** The child added or removed. */
  public PsiElement getChild() { return myChild; }
  public PsiElement getOldChild() { return myOldChild; }
  public PsiElement getNewChild() { return myNewChild; }
}
