/*
 * Drives the deprecated run-manage-task action the way the start's action command does, on a
 * generated project with a polls app. Its popup listing and the task output are read from one
 * shared buffer. startDjangoProject writes the project files and starts it with that buffer as
 * output. perform feeds a typed line to System.in, points System.out and PythonTask's output at
 * the buffer, runs the action and then restores all three. Two tests pick closepoll or test
 * through the typed line; the third runs createsuperuser directly on the module after migrate.
 */
package com.jetbrains.django.manage.deperecated;

import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.actions.manage.CreateSuperUserTask;
import com.jetbrains.django.actions.manage.ManageTaskActions;
import com.jetbrains.django.manage.BaseCommand;
import com.jetbrains.python.run.PythonTask;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The run-manage.py-task action on a Django project made with Debian's python3-django, opened by the start. */
class DeprecatedRunManageTaskActionOldTest {
  @BeforeAll
  static void debianPython() {
    // Set before any project starts, so the start and the tasks it runs use this interpreter.
    System.setProperty("python.interpreter", "/usr/bin/python3");
  }

  @AfterAll
  static void anyPython() {
    // Cleared so that later test classes do not inherit this interpreter.
    System.clearProperty("python.interpreter");
  }

  /** What the start and the tasks it runs print (the run console prints to the start's output). */
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();
  /**
   * Autoflush is on, so printed text reaches output at once, before the tests read it.
   */
  private final PrintStream printed = new PrintStream(output, true);

  /** A project "mysite" with the app "polls": its command closepoll and one test. */
  private Project startDjangoProject(Path folder) throws Exception {
    // The project root is a mysite folder inside the temporary folder, so the settings end up at
    // mysite/mysite/settings.py below it.
    Path root = Files.createDirectories(folder.resolve("mysite"));
    assertEquals(0, new ProcessBuilder("/usr/bin/python3", "-m", "django", "startproject", "mysite", root.toString()).inheritIO().start().waitFor());
    Path commands = Files.createDirectories(root.resolve("polls/management/commands"));
    for (Path dir : List.of(root.resolve("polls"), root.resolve("polls/management"), commands)) Files.writeString(dir.resolve("__init__.py"), "");
    Files.writeString(commands.resolve("closepoll.py"), "from django.core.management.base import BaseCommand\n\n" +
                                                         "class Command(BaseCommand):\n    help = 'Closes the poll'\n\n" +
                                                         "    def handle(self, *args, **options):\n        self.stdout.write('closed')\n");
    // A single trivial test case, so a run over all apps reports exactly one test.
    Files.writeString(root.resolve("polls/tests.py"), "from django.test import TestCase\n\n" +
                                                       "class PollTests(TestCase):\n    def test_sum(self):\n        self.assertEqual(2, 1 + 1)\n");
    Path settings = root.resolve("mysite/settings.py");
    // Adds polls as the first installed app by replacing the opening bracket that startproject
    // writes.
    Files.writeString(settings, Files.readString(settings).replace("INSTALLED_APPS = [", "INSTALLED_APPS = [\n    'polls',"));
    // The start prints into the same buffer the tasks later use, so the text that perform returns
    // includes the start's output as well.
    return Main.start(root, printed);
  }

  /** Performs the action as the start does, with that line typed into its popup; what the popup and the task printed. */
  private String perform(Project project, String typed) throws Exception {
    InputStream in = System.in;
    PrintStream out = System.out;
    // The typed line, ending in a newline, stands in as the popup's input and picks the task by
    // its name.
    System.setIn(new ByteArrayInputStream(typed.getBytes()));
    System.setOut(printed);
    PythonTask.ourOutput = printed;
    try {
      Main.run(project, new String[]{"action", "DeprecatedRunManageTaskActionOld"});
    }
    finally {
      // Restored in the finally so that a failing action does not leave the typed bytes or this
      // buffer in place of the real console.
      System.setIn(in);
      System.setOut(out);
      // Set to the saved System.out, not to whatever value ourOutput held before.
      PythonTask.ourOutput = out;
    }
    // Returns the whole buffer, not just this action's part, so it includes the start's output and
    // the popup list.
    return output.toString();
  }

  @Test
  void listsTheTasksAndRunsTheChosenCommandOfAnApp(@TempDir Path folder) throws Exception {
    Project project = startDjangoProject(folder);
    String printed = perform(project, "closepoll\n");
    // The two spaces on each side match the popup's list layout: name, then description.
    assertTrue(printed.contains("  createsuperuser  "), printed);
    assertTrue(printed.contains("  closepoll  Closes the poll"), printed);
    // closed must be followed directly by the finish line, so the command's output comes through
    // in order.
    assertTrue(printed.contains("closed\nProcess finished with exit code 0"), printed);
  }

  @Test
  void runsTheTestsOfAllAppsThroughTheDjangoTestConfiguration(@TempDir Path folder) throws Exception {
    String printed = perform(startDjangoProject(folder), "test\n");
    assertTrue(printed.contains("Ran 1 test"), printed);
    assertTrue(printed.contains("Process finished with exit code 0"), printed);
  }

  @Test
  void createsTheSuperuserWithoutPrompting(@TempDir Path folder) throws Exception {
    Project project = startDjangoProject(folder);
    Module module = ModuleManager.getInstance(project).getModules()[0];
    BaseCommand task = ManageTaskActions.getInstance().getCommands(module).stream()
      .filter(command -> command.getName().equals("createsuperuser")).findFirst().orElseThrow();
    assertInstanceOf(CreateSuperUserTask.class, task);
    // migrate runs first so that the database tables exist before a user is created.
    new BaseCommand("migrate").execute(module, List.of(), false);
    // --noinput together with a username and email lets the command finish without prompting.
    task.execute(module, List.of("--username=admin", "--email=admin@example.org", "--noinput"), false);
    // Checks the result in a separate Python process started in the project root. It prints only
    // the count of superusers named admin.
    Process check = new ProcessBuilder("/usr/bin/python3", "manage.py", "shell", "-c",
                                       "from django.contrib.auth.models import User; print(User.objects.filter(username='admin', is_superuser=True).count())")
      .directory(Path.of(project.getBasePath()).toFile()).redirectErrorStream(true).start();
    // Error output was merged into this stream, so any failure appears in the compared text.
    assertEquals("1", new String(check.getInputStream().readAllBytes()).trim());
  }
}
