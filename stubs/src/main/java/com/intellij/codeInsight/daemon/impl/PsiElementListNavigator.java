// Stand-in for the IDE host: the popup list of targets a gutter mark's click opens (no popup here).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.NavigatablePsiElement;

import javax.swing.ListCellRenderer;
import java.awt.event.MouseEvent;

public final class PsiElementListNavigator {
  public static void openTargets(MouseEvent e, NavigatablePsiElement[] targets, String title, ListCellRenderer<?> listRenderer) {
  }
}
