// Stand-in for the IDE host: the files a template includes (no template includes are tracked here).
package com.intellij.psi.impl.include;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileIncludeManager {
  public static FileIncludeManager getManager(Project project) {
    return new FileIncludeManager();
  }

  public VirtualFile[] getIncludedFiles(VirtualFile file, boolean compileTimeOnly) {
    return new VirtualFile[0];
  }
}
