// Stand-in for the IDE host: project helpers.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;

public final class ProjectUtil {
  public static boolean closeAndDispose(Project project) {
    project.dispose();
    return true;
  }
}
