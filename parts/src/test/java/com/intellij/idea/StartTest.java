/*
 * Starts the application in an empty temporary folder and checks the printed log: each listed part
 * is reported, a project is opened, and every recorded failure is a licence-check one.
 */
package com.intellij.idea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class StartTest {
  @Test
  void loadsEveryDescriptorAndNothingFailsButLicenceChecks(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Main.start(folder, new PrintStream(output, true));
    String printed = output.toString();
    for (String part : new String[]{"033_python", "034_python", "045_scientific", "046_tables"}) {
      assertTrue(printed.contains("part " + part + ":"), printed);
    }
    // An empty failure list passes this loop as well.
    for (String failure : Main.ourFailures) assertTrue(failure.contains(": licence check: "), failure);
    assertTrue(printed.contains("opened Project"), printed);
  }
}
