// Stand-in for the IDE host: a list row showing a PSI element by its text and icon.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;

public class DefaultPsiElementCellRenderer extends DefaultListCellRenderer {
  public String getElementText(PsiElement element) {
    return element.getText();
  }

  protected Icon getIcon(PsiElement element) {
    return element.getIcon(getIconFlags());
  }

  protected int getIconFlags() {
    return 0;
  }
}
