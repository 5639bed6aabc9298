// Stand-in for the IDE host (the Python plug-in): the older name of the helpers locator; finds the Python helper scripts
// (the stand-in's own copies, unpacked once).
package com.jetbrains.python;

import java.io.File;
import com.intellij.openapi.application.PathManager;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class PythonHelpersLocator {
  public static File getHelpersRoot() {
    return new File(System.getProperty("python.helpers.path", new File(com.intellij.openapi.application.PathManager.getHomePath(), "helpers").getPath()));
  }

  private static Path ourUnpacked;

  public static String getHelperPath(String resourceName) {
    try (InputStream stream = PythonHelpersLocator.class.getResourceAsStream("/python/helpers/" + resourceName)) {
      if (stream != null) {
        synchronized (PythonHelpersLocator.class) {
          if (ourUnpacked == null) ourUnpacked = Files.createTempDirectory("python-helpers");
        }
        Path target = ourUnpacked.resolve(resourceName);
        Files.createDirectories(target.getParent());
        Files.copy(stream, target, StandardCopyOption.REPLACE_EXISTING);
        return target.toString();
      }
    }
    catch (IOException ignored) {
    }
    return new File(getHelpersRoot(), resourceName).getAbsolutePath();
  }
}
