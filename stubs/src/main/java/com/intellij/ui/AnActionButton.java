// Stand-in for the IDE host: a button of a toolbar decorator.
package com.intellij.ui;

public abstract class AnActionButton {
  /** The component the button's popup belongs to; none here. */
  public java.awt.Component getContextComponent() {
    return null;
  }

  public com.intellij.ui.awt.RelativePoint getPreferredPopupPoint() {
    return null;
  }
}
