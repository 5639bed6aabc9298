// Stand-in for the IDE host: renders navigation items in a list by their presentable text.
package com.intellij.ide.util;

import com.intellij.navigation.NavigationItem;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import java.awt.Component;

public class NavigationItemListCellRenderer extends DefaultListCellRenderer {
  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    Object shown = value instanceof NavigationItem item && item.getName() != null ? item.getName() : value;
    return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
  }
}
