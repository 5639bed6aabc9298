// Stand-in for the IDE host: the IDE's combo box.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;
import java.awt.Dimension;

public class ComboBox extends JComboBox {
  public ComboBox() {
  }

  public ComboBox(javax.swing.ComboBoxModel model) {
    super(model);
  }

  public void setMinimumAndPreferredWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    setPreferredSize(new Dimension(width, getPreferredSize().height));
  }
}
