// Stand-in for the IDE host: the IDE's combo box.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;
import java.awt.Dimension;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() {
  }

  public ComboBox(E[] items) {
    super(items);
  }

  /**
   * Ignores width, unlike the IDE's class, which applies it as minimum and preferred width.
   */
  public ComboBox(javax.swing.ComboBoxModel<E> model, int width) {
    this(model);
  }

  public ComboBox(javax.swing.ComboBoxModel<E> model) {
    super(model);
  }

  @SuppressWarnings("unchecked")
  public E getItem() {
    return (E)getSelectedItem();
  }

  public void setMinimumAndPreferredWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    setPreferredSize(new Dimension(width, getPreferredSize().height));
  }

  public void setItem(E item) {
    setSelectedItem(item);
  }
}
