// Stand-in for the IDE host: a link-looking button.
package com.intellij.ui.components;

import javax.swing.JButton;
import java.awt.event.ActionListener;

public class ActionLink extends JButton {
  public ActionLink(String text, ActionListener listener) {
    super(text);
    addActionListener(listener);
  }

  public void setContextHelpIcon() {
  }
}
