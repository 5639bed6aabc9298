// Stand-in for the IDE host (the Python plug-in): shows Python elements in a chooser by their names.
package com.jetbrains.python.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import javax.swing.DefaultListCellRenderer;

public class PyElementListCellRenderer extends DefaultListCellRenderer {
  public String getElementText(PsiElement element) {
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : element.getText();
  }
}
