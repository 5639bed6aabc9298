// Stand-in for the IDE host: where the IDE is installed.
package com.intellij.openapi.application;

public final class PathManager {
  public static String getSystemPath() {
    return System.getProperty("idea.system.path", getHomePath() + "/system");
  }

  public static String getTempPath() {
    return getSystemPath() + "/tmp";
  }

  public static String getHomePath() {
    return System.getProperty("idea.home.path", System.getProperty("user.dir"));
  }

  public static String getOptionsPath() {
    return System.getProperty("idea.config.path", getHomePath() + "/config") + "/options";
  }

  /** The data folder that all the IDEs of the machine share. */
  public static java.nio.file.Path getCommonDataPath() {
    return java.nio.file.Path.of(System.getProperty("idea.common.data.path", getHomePath() + "/common-data"));
  }

  public static java.io.File getOptionsFile(String fileName) {
    return new java.io.File(getOptionsPath(), fileName + ".xml");
  }
}
