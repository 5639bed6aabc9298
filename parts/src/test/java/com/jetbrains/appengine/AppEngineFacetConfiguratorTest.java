/*
 * Starts a project on a temporary folder and checks what the start attaches to the first module.
 * With app.yaml present, the test expects an App Engine facet whose project root is that folder.
 * It also expects exactly one run configuration, of the App Engine server kind and bound to the
 * module, and a model diagram that uses the App Engine title. A folder holding only main.py gets
 * neither a facet nor any run configuration.
 */
package com.jetbrains.appengine;

import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.run.AppEngineServerRunConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** A folder with app.yaml opened by the start: the registered configurator attaches App Engine, and the model diagram is App Engine's. */
class AppEngineFacetConfiguratorTest {
  @Test
  void attachesTheFacetAndRunConfigurationToAnAppYamlFolder(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("app.yaml"), "application: guestbook\nruntime: python27\n");
    Files.createDirectories(folder.resolve("templates"));
    Files.writeString(folder.resolve("models.py"), """
      from google.appengine.ext.db import Model, StringProperty

      class Greeting(Model):
          content = StringProperty()
      """);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Module module = ModuleManager.getInstance(project).getModules()[0];

    AppEngineFacet facet = AppEngineFacet.getInstance(module);
    // The start-up output becomes the failure message, so a missing facet shows what the start
    // printed.
    assertNotNull(facet, output.toString());
    // Both paths go through toRealPath because a temporary folder can be reached through a
    // symbolic link. Comparing plain strings could then fail for the same directory.
    assertEquals(folder.toRealPath().toString(), Path.of(facet.getConfiguration().getProjectRoot()).toRealPath().toString());
    List<RunConfiguration> configurations = RunManager.getInstance(project).getAllConfigurationsList();
    // Exactly one configuration is allowed: a second one, or one of another class, fails the next
    // checks.
    assertEquals(1, configurations.size());
    assertTrue(configurations.get(0) instanceof AppEngineServerRunConfiguration);
    assertEquals(module, ((AppEngineServerRunConfiguration)configurations.get(0)).getModule());

    // The buffer still holds the start-up output; clearing it makes the diagram checks see the
    // action's output alone.
    output.reset();
    // The action is given a file path here, not a folder, and still finds Greeting.
    Main.run(project, new String[]{"action", "ShowModelsDependency", "models.py"});
    assertTrue(output.toString().contains("diagram Google App Engine Model Dependency Diagram"), output.toString());
    assertTrue(output.toString().contains("  node Greeting\n"), output.toString());
  }

  @Test
  void leavesAFolderWithoutAppYamlAlone(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("main.py"), "print('hi')\n");
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    // With no app.yaml, getInstance returns null for the module and the run manager's list stays
    // empty.
    assertNull(AppEngineFacet.getInstance(ModuleManager.getInstance(project).getModules()[0]));
    assertTrue(RunManager.getInstance(project).getAllConfigurationsList().isEmpty());
  }
}
