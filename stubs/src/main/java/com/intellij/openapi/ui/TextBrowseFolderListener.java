// Stand-in for the IDE host: opens a file chooser for a text field with a browse button (here nothing opens).
package com.intellij.openapi.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TextBrowseFolderListener implements ActionListener {
  @Override
  public void actionPerformed(ActionEvent e) {
  }
}
