/*
 * Starts the program in a temporary folder and runs the two toolbar actions by id through
 * Main.run; with no collaboration session set up, each must print that it is disabled here.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CWMActionTest {
  @Test
  void theToolbarActionsAreRegisteredAndStayOffWithoutACollaborationSession(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(printed, true));
    PrintStream stdout = System.out;
    // The runs print to System.out, so it is pointed at the same buffer for them and restored in
    // finally even if a run throws.
    System.setOut(new PrintStream(printed, true));
    try {
      Main.run(project, new String[]{"action", "CWMOpenSettingsAction"});
      Main.run(project, new String[]{"action", "CWMLearnMoreAction"});
    }
    finally {
      System.setOut(stdout);
    }
    assertTrue(printed.toString().contains("action CWMOpenSettingsAction is disabled here"), printed.toString());
    assertTrue(printed.toString().contains("action CWMLearnMoreAction is disabled here"), printed.toString());
  }
}
