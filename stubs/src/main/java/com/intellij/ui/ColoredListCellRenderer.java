// Stand-in for the IDE host: a list cell renderer made of text fragments.
package com.intellij.ui;

import javax.swing.*;

public abstract class ColoredListCellRenderer<T> extends DefaultListCellRenderer {
  private final StringBuilder myText = new StringBuilder();

  public void append(String fragment) {
    myText.append(fragment);
    setText(myText.toString());
  }

  /**
   * The attributes are dropped here, and fragments are joined as plain text rather than styled as
   * in the IDE.
   */
  public void append(String fragment, SimpleTextAttributes attributes) {
    append(fragment);
  }

  public void append(String fragment, SimpleTextAttributes attributes, boolean isMainText) {
    append(fragment);
  }

  /** Fills the cell of that value with fragments (append). */
  protected void customizeCellRenderer(javax.swing.JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
  }

  @Override
  @SuppressWarnings("unchecked")
  public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean selected, boolean focus) {
    super.getListCellRendererComponent(list, value, index, selected, focus);
    myText.setLength(0);
    customizeCellRenderer((javax.swing.JList<? extends T>)list, (T)value, index, selected, focus);
    if (myText.length() > 0) setText(myText.toString());
    return this;
  }

  public abstract static class KotlinFriendlyColoredListCellRenderer<T> extends ColoredListCellRenderer<T> {
  }
}
