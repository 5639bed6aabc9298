// Stand-in for the IDE host: gives files' version control status (there is no version control here).
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileStatusManager {
  public static FileStatusManager getInstance(Project project) {
    return project.getService(FileStatusManager.class);
  }

  public FileStatus getStatus(VirtualFile file) {
    return null;
  }
}
