// Stand-in for the IDE host: a PSI element that stands in no file's text, placed under a parent.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

import javax.swing.Icon;

public abstract class FakePsiElement implements PsiNamedElement {
  @Override
  public abstract PsiElement getParent();

  @Override
  public Project getProject() {
    return getParent().getProject();
  }

  @Override
  public PsiFile getContainingFile() {
    PsiElement parent = getParent();
    return parent == null ? null : parent.getContainingFile();
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public String getText() {
    return null;
  }

  public Icon getIcon(boolean open) {
    return null;
  }
}
