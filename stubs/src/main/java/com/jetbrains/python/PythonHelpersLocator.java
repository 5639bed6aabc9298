// Stand-in for the IDE host (the Python plug-in): the older name of the helpers locator. A helper missing from the
// helpers folder is taken from the stand-in's own copies (unpacked once).
package com.jetbrains.python;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class PythonHelpersLocator {
  private static Path ourUnpacked;

  public static File getHelpersRoot() {
    return new File(System.getProperty("python.helpers.path", new File(com.intellij.openapi.application.PathManager.getHomePath(), "helpers").getPath()));
  }

  public static String getHelperPath(String resourceName) {
    File file = new File(getHelpersRoot(), resourceName);
    if (!file.exists()) {
      String unpacked = unpackStandIn(resourceName);
      if (unpacked != null) return unpacked;
    }
    return file.getAbsolutePath();
  }

  private static String unpackStandIn(String resourceName) {
    try (InputStream stream = PythonHelpersLocator.class.getResourceAsStream("/python/helpers/" + resourceName)) {
      if (stream == null) return null;
      synchronized (PythonHelpersLocator.class) {
        if (ourUnpacked == null) ourUnpacked = Files.createTempDirectory("python-helpers");
      }
      Path target = ourUnpacked.resolve(resourceName);
      Files.createDirectories(target.getParent());
      Files.copy(stream, target, StandardCopyOption.REPLACE_EXISTING);
      return target.toString();
    }
    catch (IOException e) {
      return null;
    }
  }
}
