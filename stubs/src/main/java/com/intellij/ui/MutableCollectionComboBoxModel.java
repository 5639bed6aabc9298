// Stand-in for the IDE host: a combo box model whose items can be replaced.
package com.intellij.ui;

import java.util.List;

public class MutableCollectionComboBoxModel<T> extends CollectionComboBoxModel<T> {
  public MutableCollectionComboBoxModel(List<? extends T> items, T selection) {
    super(items, selection);
  }

  public void update(List<? extends T> items) {
    Object selected = getSelectedItem();
    removeAllElements();
    for (T item : items) addElement(item);
    if (selected != null && getIndexOf(selected) >= 0) setSelectedItem(selected);
  }

  public MutableCollectionComboBoxModel(List<T> items) {
    this(items, null);
  }

  /** Adds the items at the end. */
  public void add(List<? extends T> items) {
    for (T item : items) addElement(item);
  }

  public boolean isEmpty() {
    return getSize() == 0;
  }
}
