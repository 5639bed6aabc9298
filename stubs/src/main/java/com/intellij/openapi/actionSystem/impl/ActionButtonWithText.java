// Stand-in for the IDE host: a button that performs an action and shows its text.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JButton;
import java.awt.Dimension;

public class ActionButtonWithText extends JButton {
  public ActionButtonWithText(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
    super(presentation.getText(), presentation.getIcon());
    setMinimumSize(minimumSize);
  }

  public int getHorizontalTextAlignment() {
    return getHorizontalAlignment();
  }

  public void setHorizontalTextAlignment(int alignment) {
    setHorizontalAlignment(alignment);
  }
}
