// Stand-in for the IDE host: where the IDE is installed.
package com.intellij.openapi.application;

public final class PathManager {
  /** Where the IDE keeps what it makes (snapshots, caches): idea.system.path, else a folder in the temporary folder. */
  public static String getSystemPath() {
    return System.getProperty("idea.system.path", System.getProperty("java.io.tmpdir") + java.io.File.separator + "idea-system");
  }

  public static String getHomePath() {
    return System.getProperty("idea.home.path", System.getProperty("user.dir"));
  }
}
