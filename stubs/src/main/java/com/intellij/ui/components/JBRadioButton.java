// Stand-in for the IDE host: the IDE's radio button.
package com.intellij.ui.components;

import javax.swing.*;

public class JBRadioButton extends JRadioButton {
  public JBRadioButton(String text) {
    super(text);
  }
}
