/*
 * Runs the Sphinx quickstart action through the application's command entry, with the interpreter
 * chosen by a system property, and captures standard output. One case uses /usr/bin/python3 and
 * expects the quickstart's welcome and root-path lines. The other points at a python path in an
 * empty env/bin folder and expects a not-found message for sphinx-quickstart beside it.
 */
package com.jetbrains.rest.sphinx;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Sphinx quickstart from the start: Debian's python3-sphinx, next to /usr/bin/python3. */
class RunSphinxQuickStartActionTest {
  @AfterEach
  void clearInterpreter() {
    System.clearProperty("python.interpreter");
  }

  /**
   * Standard output is swapped only around the run and restored in finally, so a failing action
   * doesn't leave it redirected.
   */
  private static String perform(Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(console, true, UTF_8));
    try {
      Main.run(project, new String[]{"action", "RunSphinxQuickStartAction"});
    }
    finally {
      System.setOut(out);
    }
    // Decoded as UTF-8 to match the encoding the capturing stream was written with.
    return console.toString(UTF_8);
  }

  @Test
  void runsTheInterpretersQuickstartInTheModulesFolder(@TempDir Path folder) throws Exception {
    System.setProperty("python.interpreter", "/usr/bin/python3");
    String console = perform(folder);
    // with no terminal to answer in, its input ends at the first question
    assertTrue(console.contains("[sphinx-quickstart]\nWelcome to the Sphinx"), console);
    assertTrue(console.contains("Selected root path: ."), console);
  }

  @Test
  void anInterpreterWithoutSphinxGivesAnError(@TempDir Path folder) throws Exception {
    // Only the folder is created, not the python file, so no sphinx-quickstart exists next to the
    // path given as interpreter.
    Path python = java.nio.file.Files.createDirectories(folder.resolve("env/bin")).resolve("python");
    System.setProperty("python.interpreter", python.toString());
    String console = perform(folder);
    assertTrue(console.contains(python.resolveSibling("sphinx-quickstart") + " is not found"), console);
  }
}
