/*
 * Wraps a PyClass as a diagram node for PyDiagramProvider, showing its qualified name in bold
 * HTML.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.PsiDiagramNode;
import com.jetbrains.python.psi.PyClass;

public class PyDiagramNode extends PsiDiagramNode<PyClass> {
  public PyDiagramNode(final PyClass psiElement) {
    super(psiElement, PyDiagramProvider.getInstance());
  }

  public String getName() {
    return "<html><b>" + getElement().getQualifiedName() + "</b></html>";
  }
}
