// Stand-in for the IDE host: a combo box model over a list.
package com.intellij.ui;

import javax.swing.DefaultComboBoxModel;
import java.util.List;

public class CollectionComboBoxModel<T> extends DefaultComboBoxModel<T> {
  @SuppressWarnings("unchecked")
  public CollectionComboBoxModel(List<? extends T> items, T selection) {
    super((T[])items.toArray());
    setSelectedItem(selection);
  }

  public CollectionComboBoxModel() {
  }

  @SuppressWarnings("unchecked")
  public CollectionComboBoxModel(List<? extends T> items) {
    super((T[])items.toArray());
  }

  public void add(T item) {
    addElement(item);
  }

  public void removeAll() {
    removeAllElements();
  }
}
