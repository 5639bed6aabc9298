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
}
