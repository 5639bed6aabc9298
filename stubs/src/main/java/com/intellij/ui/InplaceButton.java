// Stand-in for the IDE host: a small icon button with a tooltip.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JButton;
import java.awt.event.ActionListener;

public class InplaceButton extends JButton {
  public InplaceButton(String tooltip, Icon icon, ActionListener listener) {
    super(icon);
    setToolTipText(tooltip);
    addActionListener(listener);
  }
}
