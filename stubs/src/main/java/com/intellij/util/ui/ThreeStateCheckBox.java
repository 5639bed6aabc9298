// Stand-in for the IDE host: a check box with a third, undecided state; a click moves it to nextState().
package com.intellij.util.ui;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

public class ThreeStateCheckBox extends JCheckBox {
  public enum State { SELECTED, NOT_SELECTED, DONT_CARE }

  private State myState;
  private boolean mySetting;

  public ThreeStateCheckBox(State initial) {
    setModel(new JToggleButton.ToggleButtonModel() {
      @Override
      public void setSelected(boolean selected) {
        if (mySetting || myState == null) super.setSelected(selected);
        else setState(nextState());
      }
    });
    setState(initial);
  }

  /** The state of a value: true selected, false not selected, null undecided. */
  public static State stateByValue(Boolean value) {
    return value == null ? State.DONT_CARE : value ? State.SELECTED : State.NOT_SELECTED;
  }

  public State getState() {
    return myState;
  }

  public void setState(State state) {
    myState = state;
    mySetting = true;
    try {
      getModel().setSelected(state == State.SELECTED);
    }
    finally {
      mySetting = false;
    }
    fireStateChanged();
  }

  /** The state a click gives: selected goes to not selected, any other to selected. */
  protected State nextState() {
    return myState == State.SELECTED ? State.NOT_SELECTED : State.SELECTED;
  }
}
