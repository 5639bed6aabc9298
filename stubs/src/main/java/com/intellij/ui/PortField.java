// Stand-in for the IDE host: a spinner for a port number.
package com.intellij.ui;

import javax.swing.*;

public class PortField extends JSpinner {
  public PortField() {
    super(new SpinnerNumberModel(0, 0, 65535, 1));
  }

  public int getNumber() {
    return (Integer)getValue();
  }

  public void setNumber(int number) {
    setValue(number);
  }
}
