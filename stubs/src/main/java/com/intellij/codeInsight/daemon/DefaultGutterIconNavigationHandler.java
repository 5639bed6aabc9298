// Stand-in for the IDE host: a gutter click that offers a list of targets under a title.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.awt.event.MouseEvent;
import java.util.Collection;

public class DefaultGutterIconNavigationHandler<T extends PsiElement> implements GutterIconNavigationHandler<T> {
  private final Collection<? extends PsiElement> myReferences;
  private final String myTitle;

  public DefaultGutterIconNavigationHandler(Collection<? extends PsiElement> references, String title) {
    myReferences = references;
    myTitle = title;
  }

  public Collection<? extends PsiElement> getReferences() {
    return myReferences;
  }

  @Override
  public void navigate(MouseEvent e, T elt) {
  }

  /** How the targets are shown in the chooser. */
  protected javax.swing.ListCellRenderer createListCellRenderer() {
    return new javax.swing.DefaultListCellRenderer();
  }
}
