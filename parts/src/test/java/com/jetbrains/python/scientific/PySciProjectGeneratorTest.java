/*
 * Checks the scientific project generator on a started project. It creates the data, models and
 * notebooks folders and the README, requirements and main files. It also excludes the data folder
 * from the module, adds a Python run configuration for main.py and switches the project to the
 * scientific view. Both tests call getSettingsPanel before reading getProjectSettings. The second
 * test expects a README that already exists to stop file creation and run configuration setup,
 * while the folders are still made and the existing file is left untouched.
 */
package com.jetbrains.python.scientific;

import com.intellij.execution.RunManager;
import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.platform.DirectoryProjectGenerator;
import com.jetbrains.python.run.PythonRunConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.*;
import java.io.PrintStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PySciProjectGeneratorTest {
  @Test
  void createsTheScientificLayout(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // The generator is looked up among all registered directory project generators, so this also
    // checks its registration. orElseThrow fails the test when none is a PySciProjectGenerator.
    List<DirectoryProjectGenerator<?>> generators = new ExtensionPointName<DirectoryProjectGenerator<?>>("com.intellij.directoryProjectGenerator").getExtensionList();
    PySciProjectGenerator generator = (PySciProjectGenerator)generators.stream().filter(g -> g instanceof PySciProjectGenerator).findFirst().orElseThrow();
    generator.getSettingsPanel(folder.toFile());
    PySciNewProjectSettings settings = generator.getProjectSettings();
    // The default data folder is "data". Changing it to the nested "data/raw" checks that nested
    // folders are created and that the exclusion follows the setting.
    assertEquals("data", settings.getDataFolder());
    settings.setDataFolder("data/raw");

    // The layout is generated into the first module of the started project.
    Module module = ModuleManager.getInstance(project).getModules()[0];
    generator.generateProject(project, project.getBaseDir(), settings, module);
    // An empty task on the event dispatch thread. invokeAndWait returns only after the tasks
    // queued before it have run, so work the generator posted there is done before the checks.
    SwingUtilities.invokeAndWait(() -> { });

    for (String dir : new String[]{"data/raw", "models", "notebooks"}) assertTrue(Files.isDirectory(folder.resolve(dir)), dir);
    for (String file : new String[]{"README.md", "requirements.txt", "main.py"}) assertTrue(Files.isRegularFile(folder.resolve(file)), file);
    // Only the first exclude root is checked, and it must be the configured data folder, not the
    // default one.
    assertEquals(folder.resolve("data/raw").toString(), ModuleRootManager.getInstance(module).getExcludeRoots()[0].getPath());
    // The first run configuration must run main.py from the project folder and show the command
    // line afterwards.
    PythonRunConfiguration configuration = (PythonRunConfiguration)RunManager.getInstance(project).getAllConfigurationsList().get(0);
    assertEquals(folder.resolve("main.py").toString(), configuration.getScriptName());
    assertEquals(folder.toString(), configuration.getWorkingDirectory());
    assertTrue(configuration.isShowCommandLineAfterwards());
    assertTrue(PySciProjectComponent.getInstance(project).isUseSciView());
  }

  @Test
  void anExistingFileStopsTheRestButKeepsTheFolders(@TempDir Path folder) throws Exception {
    // Written before the start, so the file exists when generation runs.
    Files.writeString(folder.resolve("README.md"), "mine");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // Built directly instead of taken from the extension list; the default settings are used
    // unchanged.
    PySciProjectGenerator generator = new PySciProjectGenerator();
    generator.getSettingsPanel(folder.toFile());
    generator.generateProject(project, project.getBaseDir(), generator.getProjectSettings(), ModuleManager.getInstance(project).getModules()[0]);

    assertTrue(Files.isDirectory(folder.resolve("notebooks")));
    // main.py is not written and no run configuration is added, while the user's README keeps its
    // content.
    assertFalse(Files.exists(folder.resolve("main.py")));
    assertEquals("mine", Files.readString(folder.resolve("README.md")));
    assertTrue(RunManager.getInstance(project).getAllConfigurationsList().isEmpty());
  }
}
