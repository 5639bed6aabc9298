// Stand-in for the IDE host: the file chooser (no dialog here: nothing is chosen).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import java.util.List;

public class FileChooser {
  public static VirtualFile chooseFile(Project project, FileChooserDescriptor descriptor, VirtualFile toSelect) {
    return null;
  }

  public static void chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect, Consumer<List<VirtualFile>> callback) {
  }
}
