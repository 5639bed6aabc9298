// Stand-in for the IDE host: a list cell renderer whose customize() sets the text, icon and tooltip of the default one.
package com.intellij.ide.ui;

import javax.swing.*;
import java.awt.Component;

public abstract class ListCellRendererWrapper<T> implements ListCellRenderer<T> {
  private final DefaultListCellRenderer myDefault = new DefaultListCellRenderer();
  private String myText;
  private Icon myIcon;
  private String myToolTipText;

  public ListCellRendererWrapper(ListCellRenderer renderer) {
  }

  public abstract void customize(JList list, T value, int index, boolean selected, boolean hasFocus);

  public void setText(String text) {
    myText = text;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public void setToolTipText(String text) {
    myToolTipText = text;
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    myText = String.valueOf(value);
    myIcon = null;
    myToolTipText = null;
    customize(list, value, index, selected, hasFocus);
    JLabel label = (JLabel)myDefault.getListCellRendererComponent(list, myText, index, selected, hasFocus);
    label.setIcon(myIcon);
    label.setToolTipText(myToolTipText);
    return label;
  }
}
