// Stand-in for the IDE host: a text field for a whole number within bounds.
package com.intellij.ui.components.fields;

import javax.swing.JTextField;

public class IntegerField extends JTextField {
  private int myMinValue = Integer.MIN_VALUE;
  private int myMaxValue = Integer.MAX_VALUE;

  public int getValue() {
    return Integer.parseInt(getText());
  }

  public void setValue(int value) {
    setText(String.valueOf(value));
  }

  public int getMinValue() { return myMinValue; }
  public void setMinValue(int minValue) { myMinValue = minValue; }
  public int getMaxValue() { return myMaxValue; }
  public void setMaxValue(int maxValue) { myMaxValue = maxValue; }
}
