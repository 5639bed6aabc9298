// Stand-in for the IDE host: project helpers.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;

public final class ProjectUtil {
  public static boolean closeAndDispose(Project project) {
    project.dispose();
    return true;
  }

  /** The folder a new project is suggested in. */
  public static String getBaseDir() {
    return getUserHomeProjectDir();
  }

  /** The folder that holds the user's projects. */
  public static String getUserHomeProjectDir() {
    return System.getProperty("user.home") + "/IdeaProjects";
  }

  /** The open project of the folder; null when it is not open (no other project is opened here). */
  public static Project openOrImportAsync(java.nio.file.Path path, OpenProjectTask options) {
    for (Project project : com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects()) {
      if (project.getBasePath() != null && java.nio.file.Path.of(project.getBasePath()).equals(path.toAbsolutePath().normalize())) return project;
    }
    return null;
  }
}
