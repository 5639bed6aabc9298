// Stand-in for the IDE host: a list of items, each with a check box.
package com.intellij.ui;

import javax.swing.*;
import java.util.ArrayList;
import java.util.List;

public class CheckBoxList<T> extends JList<JCheckBox> {
  private final DefaultListModel<JCheckBox> myModel = new DefaultListModel<>();
  private final List<T> myItems = new ArrayList<>();

  public CheckBoxList() {
    setModel(myModel);
  }

  public void addItem(T item, String text, boolean selected) {
    myItems.add(item);
    myModel.addElement(new JCheckBox(text, selected));
  }

  public void setItems(List<T> items, java.util.function.Function<T, String> text) {
    clear();
    for (T item : items) addItem(item, text.apply(item), false);
  }

  /**
   * Ignored here, unlike the IDE's list, which shows this text when it has no items.
   */
  public void setEmptyText(String text) {
  }

  public boolean isPaintBusy() {
    return false;
  }

  /**
   * Ignored, so isPaintBusy stays false, unlike the IDE's list.
   */
  public void setPaintBusy(boolean busy) {
  }

  public void clear() {
    myItems.clear();
    myModel.clear();
  }

  public int getItemsCount() {
    return myItems.size();
  }

  public T getItemAt(int index) {
    return myItems.get(index);
  }

  public boolean isItemSelected(int index) {
    return myModel.get(index).isSelected();
  }

  public void setItemSelected(T item, boolean selected) {
    int index = myItems.indexOf(item);
    if (index >= 0) myModel.get(index).setSelected(selected);
  }
}
