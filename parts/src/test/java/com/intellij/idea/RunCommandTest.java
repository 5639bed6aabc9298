/*
 * Starts the application in a temporary folder, generates a scientific Python project there, and
 * writes a script that prints its working directory and exits with code 3. It then runs the script
 * through the 'run' command and checks the captured console output.
 */
package com.intellij.idea;

import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.scientific.PySciProjectGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.*;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class RunCommandTest {
  @Test
  void runsTheScientificProjectsRunConfiguration(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(out, true));
    PySciProjectGenerator generator = new PySciProjectGenerator();
    generator.getSettingsPanel(folder.toFile());
    generator.generateProject(project, project.getBaseDir(), generator.getProjectSettings(), ModuleManager.getInstance(project).getModules()[0]);
    // An empty task passed to invokeAndWait runs only after the events already queued, so work
    // that generation posted to the event thread is done before the script is written.
    SwingUtilities.invokeAndWait(() -> { });
    Files.writeString(folder.resolve("main.py"), "import os\nprint('in', os.getcwd())\nraise SystemExit(3)\n");

    Main.run(project, new String[]{"run", "main.py"});
    // The same wait after the run lets output queued on the event thread reach the buffer before
    // it is read.
    SwingUtilities.invokeAndWait(() -> { });

    String printed = out.toString();
    assertTrue(printed.contains("run main.py with Run"), printed);
    assertTrue(printed.contains("in " + folder.toRealPath()), printed);
    assertTrue(printed.contains("Process finished with exit code 3"), printed);
  }
}
