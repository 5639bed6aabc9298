// Stand-in for the IDE host: draws the items of a popup list with the step's texts.
package com.intellij.ui.popup.list;

import javax.swing.*;
import java.awt.Component;

public class PopupListElementRenderer implements ListCellRenderer {
  protected final ListPopupImpl myPopup;
  protected JLabel myTextLabel = new JLabel();

  public PopupListElementRenderer(ListPopupImpl popup) {
    myPopup = popup;
  }

  protected void customizeComponent(JList list, Object value, boolean isSelected) {
    myTextLabel.setText(myPopup.getListStep().getTextFor(value));
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    customizeComponent(list, value, isSelected);
    return myTextLabel;
  }
}
