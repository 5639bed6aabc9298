// Stand-in for the IDE host: a file of its own that holds loose tree elements.
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.tree.IElementType;

public class DummyHolder {
  private static final IElementType DUMMY_HOLDER = new IElementType("DUMMY_HOLDER", null);

  private final PsiElement myContext;
  private final FileElement myTreeElement = new FileElement(DUMMY_HOLDER, "");

  public DummyHolder(PsiManager manager, PsiElement context) {
    myContext = context;
  }

  public PsiElement getContext() {
    return myContext;
  }

  public FileElement getTreeElement() {
    return myTreeElement;
  }
}
