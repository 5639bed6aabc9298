// Stand-in for the IDE host: a file chooser for a project folder (or file).
package com.intellij.ide.actions;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;

public class OpenProjectFileChooserDescriptor extends FileChooserDescriptor {
  public OpenProjectFileChooserDescriptor(boolean chooseFiles) {
    super(chooseFiles, true, chooseFiles, chooseFiles, false, false);
  }
}
