// Stand-in for the IDE host (the Python plug-in): finds the helper scripts; they are resources of the stand-in, copied out to the system folder on first use.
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

public final class PythonHelpersLocator {
  private static final String RESOURCES = "/python/helpers/";
  private static final List<String> HELPERS = List.of("profiler/run_profiler.py", "profiler/load_pstat.py", "profiler/prof_io.py");

  private static boolean ourCopied;

  public static synchronized File getHelpersRoot() {
    Path root = Path.of(PathManager.getSystemPath(), "python", "helpers");
    if (ourCopied) return root.toFile();
    ourCopied = true;
    try {
      for (String helper : HELPERS) {
        Path target = root.resolve(helper);
        try (InputStream in = PythonHelpersLocator.class.getResourceAsStream(RESOURCES + helper)) {
          if (in == null) continue;
          Files.createDirectories(target.getParent());
          Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return root.toFile();
  }

  public static File getHelperFile(String name) {
    return new File(getHelpersRoot(), name);
  }

  public static String getHelperPath(String name) {
    return getHelperFile(name).getAbsolutePath();
  }
}
