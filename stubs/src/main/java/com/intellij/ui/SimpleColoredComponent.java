// Stand-in for the IDE host: a component of text pieces, each with its attributes (as text: the pieces, space-separated).
package com.intellij.ui;

import javax.swing.*;

public class SimpleColoredComponent extends JComponent {
  private final StringBuilder myText = new StringBuilder();

  public SimpleColoredComponent() {
    setFont(UIManager.getFont("Label.font"));
  }

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    if (myText.length() > 0) myText.append(' ');
    myText.append(fragment);
  }

  private Icon myIcon;

  public Icon getIcon() {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public void appendTextPadding(int padding, int align) {
  }

  public void clear() {
    myText.setLength(0);
  }

  @Override
  public String toString() {
    return myText.toString();
  }
}
