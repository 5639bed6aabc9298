// Stand-in for the IDE host (the Python plug-in): the older name of the helpers locator; finds the Python helper scripts
// (the stand-in's own copies, unpacked once into the system folder, which is the helpers root unless python.helpers.path is set).
package com.jetbrains.python;

import com.intellij.openapi.application.PathManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class PythonHelpersLocator {
  private static final String RESOURCES = "/python/helpers/";
  /** Helpers that others import from their folder: unpacked together. */
  private static final List<String> HELPERS = List.of("profiler/run_profiler.py", "profiler/load_pstat.py", "profiler/prof_io.py",
                                                      "run_coverage.py", "generator3/__main__.py");
  private static Path ourUnpacked;

  public static File getHelpersRoot() {
    String path = System.getProperty("python.helpers.path");
    return path != null ? new File(path) : unpacked().toFile();
  }

  private static synchronized Path unpacked() {
    if (ourUnpacked != null) return ourUnpacked;
    ourUnpacked = Path.of(PathManager.getSystemPath(), "python", "helpers");
    for (String helper : HELPERS) unpack(helper);
    return ourUnpacked;
  }

  private static Path unpack(String resourceName) {
    // a folder of helpers (e.g. "pycharm"): its own folder under the root, its files unpacked when they are asked for
    if (PythonHelpersLocator.class.getResource(RESOURCES + resourceName + "/") != null) {
      try {
        return Files.createDirectories(unpacked().resolve(resourceName));
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    try (InputStream stream = PythonHelpersLocator.class.getResourceAsStream(RESOURCES + resourceName)) {
      if (stream == null) return null;
      Path target = unpacked().resolve(resourceName);
      Files.createDirectories(target.getParent());
      Files.copy(stream, target, StandardCopyOption.REPLACE_EXISTING);
      return target;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static String getHelperPath(String resourceName) {
    Path own = unpack(resourceName);
    return own != null ? own.toString() : new File(getHelpersRoot(), resourceName).getAbsolutePath();
  }

  public static File getHelperFile(String resourceName) {
    return new File(getHelperPath(resourceName));
  }
}
