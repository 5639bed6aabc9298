// Stand-in for the IDE host: a folder as a parsed element; its children are its files and folders.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class PsiDirectory implements PsiFileSystemItem {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public PsiDirectory(PsiManager manager, VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  public VirtualFile getVirtualFile() { return myFile; }
  public String getName() { return myFile.getName(); }
  @Override public Project getProject() { return myManager.getProject(); }
  @Override public PsiFile getContainingFile() { return null; }
  @Override public String getText() { return null; }

  @Override
  public PsiDirectory getParent() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  public PsiDirectory getParentDirectory() {
    return getParent();
  }

  @Override
  public PsiElement[] getChildren() {
    List<PsiElement> children = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      PsiElement element = child.isDirectory() ? myManager.findDirectory(child) : myManager.findFile(child);
      if (element != null) children.add(element);
    }
    return children.toArray(new PsiElement[0]);
  }

  /**
   * Unlike the host, which first checks that the name is free and valid, this only wraps the file
   * system's IOException in an IncorrectOperationException.
   */
  public PsiDirectory createSubdirectory(String name) throws com.intellij.util.IncorrectOperationException {
    try {
      return myManager.findDirectory(myFile.createChildDirectory(this, name));
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException(e.getMessage());
    }
  }

  /**
   * The host checks the name first; here the child is only created through the virtual file, and
   * any IOException is wrapped.
   */
  public PsiFile createFile(String name) throws com.intellij.util.IncorrectOperationException {
    try {
      return myManager.findFile(myFile.createChildData(this, name));
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException(e.getMessage());
    }
  }

  public PsiDirectory[] getSubdirectories() {
    java.util.List<PsiDirectory> result = new java.util.ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) if (child.isDirectory()) result.add(new PsiDirectory(myManager, child));
    return result.toArray(new PsiDirectory[0]);
  }

  public PsiFile[] getFiles() {
    List<PsiFile> files = new ArrayList<>();
    for (PsiElement child : getChildren()) if (child instanceof PsiFile) files.add((PsiFile)child);
    return files.toArray(new PsiFile[0]);
  }

  public PsiFile findFile(String name) {
    VirtualFile child = myFile.findChild(name);
    return child == null || child.isDirectory() ? null : myManager.findFile(child);
  }

  public PsiDirectory findSubdirectory(String name) {
    VirtualFile child = myFile.findChild(name);
    return child == null || !child.isDirectory() ? null : myManager.findDirectory(child);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiDirectory && ((PsiDirectory)o).myFile.equals(myFile);
  }

  @Override
  public int hashCode() {
    return myFile.hashCode();
  }
}
