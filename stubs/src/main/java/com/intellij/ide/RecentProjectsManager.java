// Stand-in for the IDE host: the recent projects list (a project's path is its base folder; nothing was opened last).
package com.intellij.ide;

import com.intellij.openapi.project.Project;

import java.nio.file.Path;

public class RecentProjectsManager {
  private static final RecentProjectsManagerBase INSTANCE = new RecentProjectsManagerBase();

  public static RecentProjectsManager getInstance() {
    return INSTANCE;
  }

  public Path getProjectPath(Project project) {
    String base = project.getBasePath();
    return base == null ? null : Path.of(base);
  }
}
