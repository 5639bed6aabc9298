/*
 * Opens a minimal Django folder and checks that the RunDjangoConsole action and the facet are
 * present. It then sets a custom start script, builds the console runner, and checks its working
 * folder, environment and the three statements it runs in order.
 */
package com.jetbrains.django.console;

import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.python.console.PydevConsoleRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The Django console of a Django folder opened by the start: the console it sets up (the pydev console itself is the host's). */
class RunDjangoConsoleActionTest {
  @Test
  void setsUpTheConsoleWithTheProjectsSettingsAndPaths(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("manage.py"), "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'settings')\n");
    Files.writeString(folder.resolve("settings.py"), "ROOT_URLCONF = 'urls'\n");
    Files.writeString(folder.resolve("urls.py"), "urlpatterns = []\n");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    assertInstanceOf(RunDjangoConsoleAction.class, ActionManager.getInstance().getAction("RunDjangoConsole"));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    assertTrue(DjangoFacet.isPresent(module));

    // The script is set before the runner is built and shows up as the last statement, without its
    // trailing newline.
    DjangoConsoleOptions.getInstance(project).getState().setCustomStartScript("print('ready')\n");
    PydevConsoleRunner runner = RunDjangoConsoleAction.doRunDjangoConsole(module);

    String root = folder.toString();
    assertEquals(root, runner.getWorkingDir());
    // The settings module comes from manage.py's setdefault call, and the manage module is
    // manage.py's name without the extension.
    assertEquals("settings", runner.getEnvironmentVariables().get("DJANGO_SETTINGS_MODULE"));
    assertEquals("manage", runner.getEnvironmentVariables().get("PYCHARM_DJANGO_MANAGE_MODULE"));
    List<String> statements = runner.getStatementsToExecute();
    assertEquals(3, statements.size(), statements.toString());
    // The path list starts with the project root; the quote and comma after it require at least
    // one more entry.
    assertTrue(statements.get(0).startsWith("sys.path.extend(['" + root + "', '"), statements.get(0));
    // the manage.py's folder is where the shell helper sets Django up
    assertEquals("import django_manage_shell; django_manage_shell.run(\"" + root + "\")", statements.get(1));
    assertEquals("print('ready')", statements.get(2));
  }
}
