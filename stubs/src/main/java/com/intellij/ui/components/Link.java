// Stand-in for the IDE host: a link button that runs its action when clicked.
package com.intellij.ui.components;

import javax.swing.*;

public class Link extends JButton {
  public Link(String text, Runnable action) {
    super(text);
    addActionListener(e -> action.run());
  }
}
