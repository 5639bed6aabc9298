// Stand-in for the IDE host's Java support: whether a library class is on a project's classpath (no Java index here: never).
package com.intellij.jam;

import com.intellij.openapi.project.Project;

public class JavaLibraryUtils {
  public static boolean hasLibraryClass(Project project, String classFqn) {
    return false;
  }
}
