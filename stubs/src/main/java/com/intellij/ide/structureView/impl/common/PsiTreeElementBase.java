// Stand-in for the IDE host: a structure view node of a PSI element, its children from getChildrenBase().
package com.intellij.ide.structureView.impl.common;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public abstract class PsiTreeElementBase<T extends PsiElement> implements StructureViewTreeElement, ItemPresentation {
  private final T myElement;

  protected PsiTreeElementBase(T element) {
    myElement = element;
  }

  public T getElement() {
    return myElement;
  }

  @Override
  public Object getValue() {
    return myElement;
  }

  @Override
  public ItemPresentation getPresentation() {
    return this;
  }

  public abstract Collection<StructureViewTreeElement> getChildrenBase();

  /**
   * Children here are only getChildrenBase()'s nodes, whereas the IDE also adds nodes from
   * registered structure view extensions.
   */
  @Override
  public StructureViewTreeElement[] getChildren() {
    return getChildrenBase().toArray(StructureViewTreeElement.EMPTY_ARRAY);
  }
}
