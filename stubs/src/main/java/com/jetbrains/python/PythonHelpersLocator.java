// Stand-in for the IDE host (the Python plug-in): finds the Python helper scripts (the stand-in's own copies, unpacked once).
package com.jetbrains.python;

import com.intellij.openapi.application.PathManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class PythonHelpersLocator {
  private static Path ourUnpacked;

  public static String getHelperPath(String relativePath) {
    try (InputStream stream = PythonHelpersLocator.class.getResourceAsStream("/python/helpers/" + relativePath)) {
      if (stream != null) {
        synchronized (PythonHelpersLocator.class) {
          if (ourUnpacked == null) ourUnpacked = Files.createTempDirectory("python-helpers");
        }
        Path target = ourUnpacked.resolve(relativePath);
        Files.createDirectories(target.getParent());
        Files.copy(stream, target, StandardCopyOption.REPLACE_EXISTING);
        return target.toString();
      }
    }
    catch (IOException ignored) {
    }
    return Path.of(PathManager.getHomePath(), "python", "helpers", relativePath).toString();
  }
}
