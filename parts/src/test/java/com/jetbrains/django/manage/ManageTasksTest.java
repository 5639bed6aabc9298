/*
 * Builds real Django projects with django startproject and opens them with Main.start. It checks
 * which commands ManageTaskActions lists for the module, then runs commands and reads what they
 * printed. A system property picks the interpreter for the whole class; it is set before all tests
 * and cleared after them. startDjangoProject makes and opens the project. run captures one
 * command's output by swapping PythonTask's shared static stream and then restoring it. The tests
 * cover built-in commands, an app's own command found in its management/commands package, and the
 * descriptions of two commands.
 */
package com.jetbrains.django.manage;

import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.actions.manage.ManageTaskActions;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.run.PythonTask;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** manage.py tasks of a Django project made with Debian's python3-django (3.2), listed and run after the start. */
class ManageTasksTest {
  @BeforeAll
  static void debianPython() {
    // Set before any project is started, because every test opens its project through Main.start
    // with this interpreter.
    System.setProperty("python.interpreter", "/usr/bin/python3");
  }

  @AfterAll
  static void anyPython() {
    // Cleared so that later test classes do not inherit this interpreter.
    System.clearProperty("python.interpreter");
  }

  private static Module startDjangoProject(Path folder) throws Exception {
    // inheritIO sends the startproject output to the test's console. waitFor blocks until the
    // command ends, and a nonzero exit fails the test before anything is opened.
    Process process = new ProcessBuilder("/usr/bin/python3", "-m", "django", "startproject", "mysite", folder.toString()).inheritIO().start();
    assertEquals(0, process.waitFor());
    // The start's own printing is discarded; only what run captures is checked.
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // Takes the first module, relying on the start having made one for the folder.
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // the start gave the Django project its facet; the settings are in mysite/, not under a folder named as the project's
    DjangoFacet.getInstance(module).getConfiguration().setSettingsFilePath("mysite/settings.py");
    return module;
  }

  @Test
  void listsTheCommandsOfTheInstalledDjangoAndRunsOne(@TempDir Path folder) throws Exception {
    Module module = startDjangoProject(folder);
    List<String> names = ManageTaskActions.getInstance().getCommands(module).stream().map(BaseCommand::getName).collect(Collectors.toList());
    // 3.2 is past 1.7: sqlmigrate and clearsessions, not cleanup or the reset commands
    assertTrue(names.containsAll(List.of("runserver", "startapp", "test", "sqlmigrate", "clearsessions", "shell")), names.toString());
    assertFalse(names.contains("cleanup") || names.contains("reset") || names.contains("sqlreset"), names.toString());

    // With --all, diffsettings prints every setting, including ROOT_URLCONF as startproject wrote
    // it.
    String printed = run(new BaseCommand("diffsettings"), module, List.of("--all"));
    assertTrue(printed.contains("ROOT_URLCONF = 'mysite.urls'"), printed);
    assertTrue(printed.contains("Process finished with exit code 0"), printed);
  }

  @Test
  void findsTheCommandsOfAnInstalledAppAndRunsOne(@TempDir Path folder) throws Exception {
    Module module = startDjangoProject(folder);
    Path commands = Files.createDirectories(folder.resolve("polls/management/commands"));
    // Each of the three folders gets an empty __init__.py so that Python imports
    // polls.management.commands as a package.
    for (Path dir : List.of(folder.resolve("polls"), folder.resolve("polls/management"), commands)) Files.writeString(dir.resolve("__init__.py"), "");
    // The help value is two adjacent string literals in parentheses, which Python joins. The
    // listed description must therefore read as one sentence.
    Files.writeString(commands.resolve("closepoll.py"),
                      "from django.core.management.base import BaseCommand\n\n" +
                      "class Command(BaseCommand):\n" +
                      "    help = ('Closes the poll '\n" +
                      "            \"for voting\")\n\n" +
                      "    def handle(self, *args, **options):\n" +
                      "        self.stdout.write('closed %s' % ' '.join(args))\n");
    // A class named Command that does not subclass BaseCommand; the test checks that it is left
    // out of the list.
    Files.writeString(commands.resolve("tally.py"), "class Command:\n    help = 'not a manage.py command'\n");
    Path settings = folder.resolve("mysite/settings.py");
    // Adds polls as the first installed app by replacing the opening bracket that startproject
    // writes.
    Files.writeString(settings, Files.readString(settings).replace("INSTALLED_APPS = [", "INSTALLED_APPS = [\n    'polls',"));
    // The facet is made again here, after polls was added, with a default configuration pointing
    // at the settings file. The command list is read only after that.
    DjangoFacetConfiguration configuration = DjangoFacetType.createDefaultConfiguration(module.getProject());
    configuration.setSettingsFilePath("mysite/settings.py");
    DjangoFacetType.createDjangoFacet(module, configuration);

    BaseCommand closepoll = ManageTaskActions.getInstance().getCommands(module).stream()
      .filter(c -> c.getName().equals("closepoll")).findFirst().orElseThrow();
    assertEquals("Closes the poll for voting", closepoll.getDescription());
    assertTrue(ManageTaskActions.getInstance().getCommands(module).stream().noneMatch(c -> c.getName().equals("tally")));

    // closepoll is run with the settings module named explicitly. Its handle writes closed
    // followed by any arguments.
    String printed = run(closepoll, module, List.of("--settings=mysite.settings"));
    assertTrue(printed.contains("closed"), printed);
    assertTrue(printed.contains("Process finished with exit code 0"), printed);
  }

  private static String run(BaseCommand command, Module module, List<String> parameters) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // PythonTask.ourOutput is static and shared, so it is set only for this one run.
    PythonTask.ourOutput = new PrintStream(output, true);
    try {
      command.execute(module, parameters, false);
    }
    finally {
      // Put back in the finally even if execute throws. It is restored to System.out, not to
      // whatever value it held before.
      PythonTask.ourOutput = System.out;
    }
    return output.toString();
  }

  @Test
  void aCommandWithoutABundleDescriptionShowsItsHelp() {
    // SqlMigrateTask returns its own description text. A BaseCommand made from a name alone
    // reports (no description).
    assertEquals("Prints the SQL statements for the named migration.", new com.jetbrains.django.actions.manage.SqlMigrateTask().getDescription());
    assertEquals("(no description)", new BaseCommand("diffsettings").getDescription());
  }
}
