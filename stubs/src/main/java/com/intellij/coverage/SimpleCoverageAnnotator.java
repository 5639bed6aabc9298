// Stand-in for the IDE host (the coverage plug-in): annotates files with the lines a run covered.
package com.intellij.coverage;

public class SimpleCoverageAnnotator {
  /** The key of a file in a run's coverage data: its path with forward slashes. */
  public static String getFilePath(String filePath) {
    return filePath.replace('\\', '/');
  }
}
