// Stand-in for the IDE host: tells projects of the IDE platform's own sources (none here).
package com.intellij.openapi.project;

public final class IntelliJProjectUtil {
  public static boolean isIntelliJPlatformProject(Project project) {
    return false;
  }
}
