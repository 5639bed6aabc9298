// Stand-in for the IDE host: the file chooser (no dialog here: nothing is chosen).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileChooser {
  public static VirtualFile chooseFile(Project project, FileChooserDescriptor descriptor, VirtualFile toSelect) {
    return null;
  }
}
