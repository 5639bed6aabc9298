// Stand-in for the IDE host (the Python plug-in): the older name of the helpers locator. The helper scripts the stand-in
// has (python/helpers/ resources: the profiler's) are copied out to the system folder, the root unless python.helpers.path is set.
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
  private static final List<String> HELPERS = List.of("profiler/run_profiler.py", "profiler/load_pstat.py", "profiler/prof_io.py");
  private static File ourCopied;

  public static File getHelpersRoot() {
    String path = System.getProperty("python.helpers.path");
    return path != null ? new File(path) : copiedHelpers();
  }

  private static synchronized File copiedHelpers() {
    if (ourCopied != null) return ourCopied;
    Path root = Path.of(PathManager.getSystemPath(), "python", "helpers");
    try {
      for (String helper : HELPERS) {
        try (InputStream in = PythonHelpersLocator.class.getResourceAsStream(RESOURCES + helper)) {
          if (in == null) continue;
          Files.createDirectories(root.resolve(helper).getParent());
          Files.copy(in, root.resolve(helper), StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    ourCopied = root.toFile();
    return ourCopied;
  }

  public static String getHelperPath(String resourceName) {
    return new File(getHelpersRoot(), resourceName).getAbsolutePath();
  }

  public static File getHelperFile(String resourceName) {
    return new File(getHelpersRoot(), resourceName);
  }
}
