// Stand-in for the IDE host (the diagrams plug-in): the base of element managers.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.ui.SimpleColoredText;

import javax.swing.*;

public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
  public Object[] getNodeElements(T parent) {
    return new Object[0];
  }

  public SimpleColoredText getPresentableName(Object element, DiagramState presentation) {
    return null;
  }

  public SimpleColoredText getPresentableType(Object element) {
    return null;
  }

  public Icon getNodeElementIcon(Object element, DiagramState presentation) {
    return null;
  }

  public String getElementDescription(T element) {
    return null;
  }

  @Override
  public SimpleColoredText getItemName(Object element, DiagramState presentation) {
    return getPresentableName(element, presentation);
  }

  @Override
  public String getNodeTooltip(T element) {
    return null;
  }
}
