/*
 * Runs Django test run configurations end to end on a real project. A helper builds the project
 * with /usr/bin/python3 and its django module, and each test writes test code and sometimes a
 * stored configuration. It then starts the application on the folder with output captured, runs a
 * configuration by name and checks the printed text. The interpreter system property is set before
 * all tests and cleared after them, so every test relies on that order.
 */
package com.jetbrains.django.testRunner;

import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** A stored Django test run configuration run from the start on a project made with Debian's python3-django. */
class DjangoTestsRunConfigurationTest {
  /**
   * Sets the interpreter path as a JVM-wide system property; it has to be in place before any test
   * calls Main.start.
   */
  @BeforeAll
  static void debianPython() {
    System.setProperty("python.interpreter", "/usr/bin/python3");
  }

  /**
   * Clears the property so that other test classes running in the same JVM don't inherit this
   * interpreter.
   */
  @AfterAll
  static void anyPython() {
    System.clearProperty("python.interpreter");
  }

  /** A project made by startproject with the app polls (startapp) installed. */
  private static void djangoProject(Path folder) throws Exception {
    // Each command is Django's own CLI, run as python3 -m django <command> <name> <directory>:
    // startproject into the temp folder, then startapp into folder/polls.
    for (String[] command : new String[][]{{"startproject", "mysite", folder.toString()}, {"startapp", "polls", folder.resolve("polls").toString()}}) {
      // startapp rejects a target directory that doesn't exist, so polls is created before the
      // commands run; createDirectories does nothing on the second pass.
      Files.createDirectories(folder.resolve("polls"));
      Process process = new ProcessBuilder("/usr/bin/python3", "-m", "django", command[0], command[1], command[2]).inheritIO().start();
      // A non-zero exit, for example when Django is missing from the interpreter, fails the test
      // here rather than later with a confusing run result.
      assertEquals(0, process.waitFor());
    }
    // startproject with a directory puts the mysite package inside that directory, so the settings
    // are at folder/mysite/settings.py.
    Path settings = folder.resolve("mysite/settings.py");
    // Adds 'polls' as the first entry of INSTALLED_APPS. If the searched text isn't found, replace
    // leaves the file unchanged and the app stays uninstalled.
    Files.writeString(settings, Files.readString(settings).replace("INSTALLED_APPS = [", "INSTALLED_APPS = [\n    'polls',"));
  }

  @Test
  void runsTheTestsOfTheTargetThroughManagePy(@TempDir Path folder) throws Exception {
    djangoProject(folder);
    // One test passes, one fails, and one would fail if it ran, so its absence from the output
    // proves that the target limits what runs.
    Files.writeString(folder.resolve("polls/tests.py"),
                      "from django.test import TestCase\n\n\n" +
                      "class PollTests(TestCase):\n" +
                      "    def test_sum(self):\n" +
                      "        self.assertEqual(2 + 2, 4)\n\n" +
                      "    def test_fails(self):\n" +
                      "        self.assertEqual(2 + 2, 5)\n\n" +
                      "    def test_not_in_target(self):\n" +
                      "        self.fail()\n");
    Path stored = Files.createDirectories(folder.resolve(".idea/runConfigurations"));
    // The target option holds two dotted test specs separated by a single space, and the module is
    // named after the folder.
    Files.writeString(stored.resolve("Test_polls.xml"),
                      "<component name=\"ProjectRunConfigurationManager\">\n" +
                      "  <configuration name=\"Test: polls\" type=\"DjangoTestsConfigurationType\">\n" +
                      "    <module name=\"" + folder.getFileName() + "\"/>\n" +
                      "    <option name=\"target\" value=\"polls.tests.PollTests.test_sum polls.tests.PollTests.test_fails\"/>\n" +
                      "  </configuration>\n" +
                      "</component>\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Everything the run prints goes into output, which is read once after runConfiguration
    // returns.
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.runConfiguration(project, "Test: polls", DefaultRunExecutor.EXECUTOR_ID);
    String printed = output.toString();
    // both targets ran (space-separated specs), the third test is not in the target
    assertTrue(printed.contains("Ran 2 tests"), printed);
    assertTrue(printed.contains("FAIL: test_fails"), printed);
    assertFalse(printed.contains("test_not_in_target"), printed);
    // Exit code 1 follows from the one failing test; a run where everything passes ends with 0, as
    // in the next test.
    assertTrue(printed.contains("Process finished with exit code 1"), printed);
  }

  @Test
  void runsTheTestsOfTheAppOfATestFileFromItsContext(@TempDir Path folder) throws Exception {
    djangoProject(folder);
    // SimpleTestCase needs no test database, so this run depends only on the file being found and
    // its test running.
    Files.writeString(folder.resolve("polls/tests.py"),
                      "from django.test import SimpleTestCase\n\n\n" +
                      "class PollTests(SimpleTestCase):\n" +
                      "    def test_sum(self):\n" +
                      "        self.assertEqual(2 + 2, 4)\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // No configuration is stored. Naming a file path makes the run use a configuration produced
    // from that file's context, and the first assertion checks this through its printed message.
    Main.runConfiguration(project, "polls/tests.py", DefaultRunExecutor.EXECUTOR_ID);
    String printed = output.toString();
    assertTrue(printed.contains("made run configuration Test: polls from the context of polls/tests.py by " +
                                DjangoTestsConfigurationProducer.class.getName()), printed);
    // Only the one test in the file runs, and since it passes, the process exits with 0.
    assertTrue(printed.contains("Ran 1 test"), printed);
    assertTrue(printed.contains("Process finished with exit code 0"), printed);
  }

  @Test
  void makesNoTestsConfigurationOutsideATestPath(@TempDir Path folder) throws Exception {
    djangoProject(folder);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // an app's views.py is no test path: the Python plug-in runs it as a script
    Main.runConfiguration(project, "polls/views.py", DefaultRunExecutor.EXECUTOR_ID);
    String printed = output.toString();
    // Only the absence of a test configuration message and of a test runner summary is checked,
    // not what the script run prints.
    assertFalse(printed.contains("made run configuration Test:"), printed);
    assertFalse(printed.contains("Ran "), printed);
  }
}
