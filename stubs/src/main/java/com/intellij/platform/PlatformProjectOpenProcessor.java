// Stand-in for the IDE host: opens a folder as a project; here no other project window is opened.
package com.intellij.platform;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PlatformProjectOpenProcessor {
  private static final PlatformProjectOpenProcessor INSTANCE = new PlatformProjectOpenProcessor();

  public static PlatformProjectOpenProcessor getInstance() {
    return INSTANCE;
  }

  public static PlatformProjectOpenProcessor getInstanceIfItExists() {
    return INSTANCE;
  }

  public Project doOpenProject(VirtualFile virtualFile, Project projectToClose, boolean forceOpenInNewFrame) {
    return null;
  }

  /** Attaches the folder to the open project as a module; not done here (one project, its modules fixed): false. */
  public static boolean attachToProject(com.intellij.openapi.project.Project project, java.nio.file.Path projectDir,
                                        com.intellij.projectImport.ProjectOpenedCallback callback) {
    return false;
  }
}
