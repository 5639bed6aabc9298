/*
 * Finds the PythonProHelpersLocator among the registered locators and computes the expected root
 * as python/helpers-pro beside the location of the locator's compiled classes. getRoot must return
 * that path both when the layout is missing, in which case it logs two errors to stderr, and once
 * the module folder and a helpers folder with jupyter_debug exist, in which case it logs nothing.
 * Finally getHelpersRoot must resolve under the working directory.
 */
package com.jetbrains.python;

import com.intellij.idea.Main;
import com.intellij.python.community.helpersLocator.PythonHelpersLocator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class PythonProHelpersLocatorTest {
  @Test
  void findsTheProHelpersBesideTheModuleAndLogsAMissingLayout(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PythonProHelpersLocator locator = (PythonProHelpersLocator)PythonHelpersLocator.EP_NAME.getExtensionList().stream()
      .filter(l -> l instanceof PythonProHelpersLocator).findFirst().orElseThrow();
    // For example, classes at /w/out/classes give /w/out/python/helpers-pro as the expected root.
    Path classes = Path.of(PythonProHelpersLocator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    Path expected = classes.getParent().resolve("python/helpers-pro");

    String log = errors(() -> assertEquals(expected, locator.getRoot()));
    assertTrue(log.contains("Helpers pro root does not exist"), log);
    assertTrue(log.contains("No 'jupyter_debug' inside"), log);

    // the module's own folder and the helpers beside it, as the IDE lays them out
    Path module = classes.getParent().resolve("intellij.python.helpers.pro");
    Files.createDirectories(module);
    Files.createDirectories(expected.resolve("jupyter_debug"));
    try {
      // With the layout in place nothing is written to System.err, so the captured log is the
      // empty string.
      assertEquals("", errors(() -> assertEquals(expected, locator.getRoot())));
    }
    finally {
      // Deletes in reverse order of creation, because Files.delete fails on a folder that is not
      // empty.
      Files.delete(expected.resolve("jupyter_debug"));
      Files.delete(expected);
      Files.delete(module);
    }
    assertEquals(Path.of(System.getProperty("user.dir"), "python", "helpers"), locator.getHelpersRoot("intellij.python.helpers", "x"));
  }

  /**
   * Swaps System.err for a capturing stream while the runnable runs and puts the original back in
   * finally, so an assertion failing inside still restores it.
   */
  private static String errors(Runnable runnable) {
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setErr(new PrintStream(captured, true));
    try {
      runnable.run();
    }
    finally {
      System.setErr(err);
    }
    return captured.toString();
  }
}
