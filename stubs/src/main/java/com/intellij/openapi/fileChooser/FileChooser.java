// Stand-in for the IDE host: the file chooser (no dialog here: nothing is chosen).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import java.util.List;

public class FileChooser {
  private static volatile VirtualFile[] ourChoice = VirtualFile.EMPTY_ARRAY;

  /** The start sets the files that its command names, as what the user picks in the dialog. */
  public static void setChoice(VirtualFile[] files) {
    ourChoice = files;
  }

  /** The first file the start's command names. */
  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    return ourChoice.length == 0 ? null : ourChoice[0];
  }

  public static VirtualFile chooseFile(Project project, FileChooserDescriptor descriptor, VirtualFile toSelect) {
    return null;
  }

  public static void chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect, Consumer<List<VirtualFile>> callback) {
  }

  /** The files the start's command names. */
  public static VirtualFile[] chooseFiles(java.awt.Component parent, FileChooserDescriptor descriptor, VirtualFile toSelect) {
    return ourChoice;
  }
}
