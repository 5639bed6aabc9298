// Stand-in for the IDE host: a list cell renderer made of text fragments.
package com.intellij.ui;

import javax.swing.*;

public abstract class ColoredListCellRenderer<T> extends DefaultListCellRenderer {
  private final StringBuilder myText = new StringBuilder();

  public void append(String fragment) {
    myText.append(fragment);
    setText(myText.toString());
  }

  public abstract static class KotlinFriendlyColoredListCellRenderer<T> extends ColoredListCellRenderer<T> {
  }
}
