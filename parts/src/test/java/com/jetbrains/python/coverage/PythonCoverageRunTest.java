/*
 * Sets python.interpreter to /usr/bin/python3 for the whole class and clears it afterwards. The
 * test writes hello.py and runs it with Coverage through the application's "run" command. It
 * checks the printed run line and exit code, then reads the project's current coverage data back:
 * hit counts per statement, the blank line left out, the summary line, and a single covered file.
 */
package com.jetbrains.python.coverage;

import com.intellij.coverage.CoverageDataManagerImpl;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.ProjectData;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** "Run with Coverage" of a script from the start, with Debian's python3-coverage; its XML report read back. */
class PythonCoverageRunTest {
  @BeforeAll
  static void debianPython() {
    System.setProperty("python.interpreter", "/usr/bin/python3");
  }

  @AfterAll
  static void anyPython() {
    // Clears the property so test classes that run later fall back to their own interpreter
    // choice.
    System.clearProperty("python.interpreter");
  }

  @Test
  void runsAScriptWithCoverageAndReadsItsReportBack(@TempDir Path folder) throws Exception {
    // f(True) runs "return 1" once and never reaches "return 2". The executable lines are def, if,
    // return 1, return 2 and print, so 4 of the 5 are covered.
    Files.writeString(folder.resolve("hello.py"), "def f(x):\n    if x:\n        return 1\n    return 2\n\nprint(f(True))\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(out, true));
    Main.run(project, new String[]{"run", "hello.py", "Coverage"});

    String printed = out.toString();
    assertTrue(printed.contains("run hello.py with Coverage by PythonCover"), printed);
    assertTrue(printed.contains("Process finished with exit code 0"), printed);
    ProjectData data = CoverageDataManagerImpl.getCurrentData(project);
    assertNotNull(data, printed);
    // the report names the file relative to its source root: found through the script's import path
    String path = new File(folder.toFile(), "hello.py").getAbsolutePath().replace('\\', '/');
    ClassData hello = data.getClassData(path);
    assertNotNull(hello, data.getClasses().keySet().toString());
    assertEquals(1, hello.getLineData(3).getHits());
    assertEquals(0, hello.getLineData(4).getHits());
    assertNull(hello.getLineData(5), "a blank line is not executable");
    assertTrue(printed.contains("coverage " + path + ": 4 of 5 lines covered"), printed);
    // Exactly one class means the data holds hello.py alone.
    assertEquals(1, data.getClasses().size(), "the coverage helper leaves itself out: " + data.getClasses().keySet());
  }
}
