// Stand-in for the IDE host: a spinner of whole numbers between a minimum and a maximum.
package com.intellij.ui;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class JBIntSpinner extends JSpinner {
  public JBIntSpinner(int value, int minValue, int maxValue) {
    super(new SpinnerNumberModel(value, minValue, maxValue, 1));
  }

  public int getNumber() {
    return ((SpinnerNumberModel)getModel()).getNumber().intValue();
  }

  public void setNumber(int value) {
    setValue(value);
  }
}
