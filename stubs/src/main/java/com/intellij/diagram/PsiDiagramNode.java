// Stand-in for the IDE host (the diagrams plug-in): a diagram node for a PSI element.
package com.intellij.diagram;

import com.intellij.psi.PsiElement;

import javax.swing.*;
import java.util.Objects;

/**
 * Name, tooltip and icon are always null here; equality needs the same class and element.
 */
public class PsiDiagramNode<T extends PsiElement> extends DiagramNodeBase<T> {
  private final T myElement;

  public PsiDiagramNode(T element, DiagramProvider<T> provider) {
    super(provider);
    myElement = element;
  }

  public T getElement() { return myElement; }
  @Override public T getIdentifyingElement() { return myElement; }
  public String getName() { return null; }
  @Override public String getTooltip() { return null; }
  @Override public Icon getIcon() { return null; }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && Objects.equals(((PsiDiagramNode<?>)o).myElement, myElement);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myElement);
  }
}
