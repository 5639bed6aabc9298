/*
 * Writes a behave project into a temporary folder: a feature with three scenarios, its step
 * definitions, and a stored run configuration that picks two of the scenarios. It then starts the
 * application on that folder with output captured and runs the stored configuration by name with
 * the default run executor. The result is judged only from the printed text. The interpreter
 * system property is set once for the class, before any test starts the application, and cleared
 * after all tests.
 */
package com.jetbrains.python.gherkin.behave;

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

/** A stored behave run configuration run from the start with Debian's python3-behave on a feature written here. */
class PyBehaveRunConfigurationTest {
  @BeforeAll
  static void debianPython() {
    System.setProperty("python.interpreter", "/usr/bin/python3");
  }

  @AfterAll
  static void anyPython() {
    System.clearProperty("python.interpreter");
  }

  @Test
  void runsTheChosenScenariosOfTheFeature(@TempDir Path folder) throws Exception {
    Path steps = Files.createDirectories(folder.resolve("features/steps"));
    // The third scenario would pass if run, so its skip in the summary can only come from the
    // scenario filter.
    Files.writeString(folder.resolve("features/calc.feature"),
                      "Feature: Adding\n\n" +
                      "  Scenario: Two and two\n    Given the numbers 2 and 2\n    When they are added\n    Then the sum is 4\n\n" +
                      "  Scenario: Wrong sum\n    Given the numbers 2 and 2\n    When they are added\n    Then the sum is 5\n\n" +
                      "  Scenario: Not chosen\n    Given the numbers 1 and 1\n    When they are added\n    Then the sum is 2\n");
    // {a:d} and {expected:d} parse integers, which the assertion message formats with %d; 2 and 2
    // checked against 5 gives 4 != 5.
    Files.writeString(steps.resolve("calc.py"),
                      "from behave import given, when, then\n\n\n" +
                      "@given('the numbers {a:d} and {b:d}')\ndef numbers(context, a, b):\n    context.numbers = (a, b)\n\n\n" +
                      "@when('they are added')\ndef add(context):\n    context.sum = sum(context.numbers)\n\n\n" +
                      "@then('the sum is {expected:d}')\ndef check(context, expected):\n" +
                      "    assert context.sum == expected, '%d != %d' % (context.sum, expected)\n");
    Path stored = Files.createDirectories(folder.resolve(".idea/runConfigurations"));
    // The module element takes the folder's name. Each chosen scenario is its own scenario option,
    // named exactly as in the feature. --no-color keeps colour codes out of the captured text so
    // the plain-text checks can match.
    Files.writeString(stored.resolve("Behave.xml"),
                      "<component name=\"ProjectRunConfigurationManager\">\n" +
                      "  <configuration name=\"Behave: adding\" type=\"PyBehaveRunConfigurationType\">\n" +
                      "    <module name=\"" + folder.getFileName() + "\"/>\n" +
                      "    <option name=\"whatToRun\" value=\"features/calc.feature\"/>\n" +
                      "    <option name=\"scenario\" value=\"Two and two\"/>\n" +
                      "    <option name=\"scenario\" value=\"Wrong sum\"/>\n" +
                      "    <option name=\"additionalArguments\" value=\"--no-color\"/>\n" +
                      "  </configuration>\n" +
                      "</component>\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Autoflush is on so everything printed is already in the buffer when it is read.
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.runConfiguration(project, "Behave: adding", DefaultRunExecutor.EXECUTOR_ID);
    String printed = output.toString();
    // the two chosen scenarios ran in the project's folder, the third was skipped; the wrong sum fails the run
    assertTrue(printed.contains("1 scenario passed, 1 failed, 1 skipped"), printed);
    assertTrue(printed.contains("Assertion Failed: 4 != 5"), printed);
    // The single failing scenario makes the run exit with code 1.
    assertTrue(printed.contains("Process finished with exit code 1"), printed);
  }
}
