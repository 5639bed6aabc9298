// Stand-in for the IDE host (the Python plug-in): the older name of the helpers locator.
package com.jetbrains.python;

import java.io.File;

public class PythonHelpersLocator {
  public static File getHelpersRoot() {
    return new File(System.getProperty("python.helpers.path", new File(com.intellij.openapi.application.PathManager.getHomePath(), "helpers").getPath()));
  }

  public static String getHelperPath(String resourceName) {
    return new File(getHelpersRoot(), resourceName).getAbsolutePath();
  }
}
