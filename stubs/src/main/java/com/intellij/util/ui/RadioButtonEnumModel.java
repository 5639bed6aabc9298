// Stand-in for the IDE host: a button group's radio buttons bound, in order, to an enum's constants.
package com.intellij.util.ui;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

public final class RadioButtonEnumModel<E extends Enum<E>> {
  private final E[] myConstants;
  private final List<AbstractButton> myButtons;

  private RadioButtonEnumModel(Class<E> enumClass, ButtonGroup group) {
    myConstants = enumClass.getEnumConstants();
    myButtons = Collections.list(group.getElements());
  }

  public static <E extends Enum<E>> RadioButtonEnumModel<E> bindEnum(Class<E> enumClass, ButtonGroup group) {
    return new RadioButtonEnumModel<>(enumClass, group);
  }

  public E getSelected() {
    for (int i = 0; i < myButtons.size(); i++) if (myButtons.get(i).isSelected()) return myConstants[i];
    return null;
  }

  public void setSelected(E value) {
    myButtons.get(value.ordinal()).setSelected(true);
  }

  public void addActionListener(ActionListener listener) {
    for (AbstractButton button : myButtons) button.addActionListener(listener);
  }
}
