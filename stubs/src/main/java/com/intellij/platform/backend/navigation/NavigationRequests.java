// Stand-in for the IDE host: makes navigation requests (a source file and an offset).
package com.intellij.platform.backend.navigation;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

public class NavigationRequests {
  private static final NavigationRequests INSTANCE = new NavigationRequests();

  public static NavigationRequests getInstance() {
    return INSTANCE;
  }

  /** None for a file that is gone. */
  public NavigationRequest sourceNavigationRequest(Project project, VirtualFile file, int offset, TextRange elementRange) {
    return file.isValid() ? new Source(file, offset) : null;
  }

  /** Going to a file, at an offset (-1: wherever its editor was). */
  public record Source(VirtualFile file, int offset) implements NavigationRequest {
  }
}
