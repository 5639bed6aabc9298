// Stand-in for the IDE host: makes file dialogs (no dialog here: a save dialog picks no file).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;

public class FileChooserFactory {
  private static final FileChooserFactory INSTANCE = new FileChooserFactory();

  public static FileChooserFactory getInstance() {
    return INSTANCE;
  }

  public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
    return filename -> null;
  }

  /** Completes the paths typed into the field (no completion popup here). */
  public void installFileCompletion(javax.swing.JTextField field, FileChooserDescriptor descriptor, boolean showHidden, Object parent) {
  }
}
