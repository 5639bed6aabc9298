// Stand-in for the IDE host: a combo box with a "..." button beside it.
package com.intellij.ui;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class ComboboxWithBrowseButton extends JPanel implements com.intellij.openapi.Disposable {
  private final JComboBox myComboBox;
  private final JButton myButton = new JButton("...");

  public ComboboxWithBrowseButton(JComboBox comboBox) {
    super(new BorderLayout());
    myComboBox = comboBox;
    add(comboBox, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
  }

  public JComboBox getComboBox() {
    return myComboBox;
  }

  public JButton getButton() {
    return myButton;
  }

  @Override
  public void dispose() {
  }
}
