// Stand-in for the IDE host: the file chooser dialog; in the start the user's choice is the file the command names.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class FileChooser {
  private static volatile VirtualFile[] ourChoice = VirtualFile.EMPTY_ARRAY;

  /** The start sets the files that its command names, as what the user picks in the dialog. */
  public static void setChoice(VirtualFile[] files) {
    ourChoice = files;
  }

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    return ourChoice.length == 0 ? null : ourChoice[0];
  }
}
