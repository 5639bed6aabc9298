/*
 * Checks the local Markdown integration from files on disk to the model. The first test writes a
 * suite file and a run file into a temporary folder and starts the host on it. It then picks the
 * Markdown factory from the registered integration services, runs its import and inspects the
 * suites, cases, steps and run results it returns. The second test loads a suite with id problems
 * through the data controller and counts the problems the host prints when the file is opened. The
 * describe helper turns one run result into a string the first test compares.
 */
package com.jetbrains.test.ide.tms.local.md.data;

import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.integrations.core.ImportedTestRun;
import com.jetbrains.integrations.core.ImportedTestSuite;
import com.jetbrains.integrations.core.ProgressListener;
import com.jetbrains.integrations.core.TmsIntegrationResult;
import com.jetbrains.integrations.core.TmsIntegrationService;
import com.jetbrains.integrations.core.settings.IntegrationSettings;
import com.jetbrains.test.ide.tms.data.TmsDataController;
import com.jetbrains.test.ide.tms.data.TmsIntegrationServiceFactory;
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings;
import com.jetbrains.tests.specification.TestCase;
import com.jetbrains.tests.specification.TestExecutionResult;
import com.jetbrains.tests.specification.TestSuite;
import com.jetbrains.tests.specification.steps.manual.InstructionTestCaseStep;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** 017's local Markdown TMS: a suite file (*.t.md) and a run file (*.r.md) of the project read into the model through the
 *  registered integration, over the host's Markdown parser. */
class MarkdownLocalTmsIntegrationServiceTest {
  /**
   * Covers both file kinds in one import, so the result also fixes their order.
   */
  @Test
  void readsSuitesCasesStepsAndRunResults(@TempDir Path folder) throws Exception {
    // Format read here: "#" and "##" headers are suites with an id and a title, and a plain line
    // under a header is its description. A top-level list item is a case, and its indented "tags:"
    // and "meta:" lines and its "+", "-" and "*" items are steps.
    Files.writeString(folder.resolve("shop.t.md"), """
      # 1 Shop

      ## 2 Cart
      The basket of the shop.

      - 10 Add an item
        tags: smoke, ui
        meta: priority=high
        + the cart is empty
        - press Add
        * the cart holds one item
      - 11 Remove an item
        - press Remove
      """);
    // Each run line holds a status in brackets, an "@" agent, and the case id and title.
    Files.writeString(folder.resolve("nightly.r.md"), """
      # 5 Nightly

      - [passed] @alice 10 Add an item
      - [failed] @bob 11 Remove an item
      """);
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // Other factories on the same extension point are skipped, and orElseThrow fails the test if
    // the Markdown one is not registered.
    TmsIntegrationServiceFactory factory = ExtensionPointName.<TmsIntegrationServiceFactory>create("com.intellij.tide.tms.integrationService")
      .getExtensionList().stream().filter(f -> f instanceof MarkdownLocalTmsIntegrationServiceFactory).findFirst().orElseThrow();
    TmsIntegrationService service = factory.createIntegrationService(project);
    // Both settings are built from empty maps, so the import has nothing to go on but the started
    // project.
    IntegrationSettings settings = service.getSettingsFactory().getIntegrationSettings(
      service.getSettingsFactory().getConnectionSettings(Map.of()), Map.of());
    // import is a Java keyword: the suspend function is called by reflection
    java.lang.reflect.Method importing = TmsIntegrationService.class.getMethod("import", IntegrationSettings.class, ProgressListener.class,
                                                                               kotlin.coroutines.Continuation.class);
    // runBlocking drives the suspend call to its end on this thread, and its continuation c is
    // passed as the extra Continuation parameter a suspend function takes when called from Java.
    TmsIntegrationResult result = (TmsIntegrationResult)BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> {
      try {
        return importing.invoke(service, settings, ProgressListener.Companion, c);
      }
      catch (ReflectiveOperationException e) {
        // Reflection failures are rethrown unchecked so the lambda needs no throws clause and the
        // test fails with the cause.
        throw new RuntimeException(e);
      }
    });

    // the run file comes first (files are read in path order), then the suite file
    assertEquals(2, result.getSyncedTmsElements().size());
    // The casts fail with ClassCastException if the two elements come back in the other order.
    ImportedTestRun run = (ImportedTestRun)result.getSyncedTmsElements().get(0);
    assertEquals("Nightly", run.getTitle());
    // Run entries keep the case id in their title: "[failed] @... 11 Remove an item" gives "11
    // Remove an item: failed by" and then the agent name without the "@".
    assertEquals(List.of("10 Add an item: passed by alice", "11 Remove an item: failed by bob"),
                 run.getTests().stream().map(MarkdownLocalTmsIntegrationServiceTest::describe).toList());

    ImportedTestSuite shop = (ImportedTestSuite)result.getSyncedTmsElements().get(1);
    assertEquals("Shop", shop.getTitle());
    // The header "# 1 Shop" is split: "Shop" becomes the title and "1" is kept as a string under
    // this metadata key.
    assertEquals("1", shop.getMetadata().get("local_tms_element_id"));
    TestSuite cart = shop.getSuites().get(0);
    assertEquals("Cart", cart.getTitle());
    // Only contains is checked, so the description may hold more than the line written under the
    // header.
    assertTrue(cart.getDescription().contains("The basket of the shop."), cart.getDescription());
    List<TestCase> cases = cart.getTestCases();
    assertEquals(List.of("Add an item", "Remove an item"), cases.stream().map(TestCase::getTitle).toList());
    TestCase addItem = cases.get(0);
    // "tags: smoke, ui" is split at commas with the spaces dropped, and "meta: priority=high"
    // becomes the key "priority" with the value "high".
    assertEquals(java.util.Set.of("smoke", "ui"), addItem.getTags());
    assertEquals("high", addItem.getMetadata().get("priority"));
    // The step marker picks the step class: "+" gives an arrangement, "-" an action and "*" an
    // assertion, and the step's description is the text after the marker.
    assertEquals(List.of("TestCaseArrangement: the cart is empty", "TestCaseAction: press Add", "TestCaseAssertion: the cart holds one item"),
                 addItem.getSteps().stream().map(step -> step.getClass().getSimpleName() + ": " + ((InstructionTestCaseStep)step).getDescription()).toList());
    // A case whose only step is "- press Remove" gets exactly one step.
    assertEquals(List.of("press Remove"), cases.get(1).getSteps().stream().map(step -> ((InstructionTestCaseStep)step).getDescription()).toList());
  }

  /**
   * Case 10 appears twice, "Empty the cart" has no id and 12 is unique.
   */
  @Test
  void reportsDuplicateAndMissingIdsOfLoadedCases(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("shop.t.md"), """
      # 1 Shop

      - 10 Add an item
      - 10 Remove an item
      - Empty the cart
      - 12 Pay
      """);
    // The host's output is captured, because the problems are only visible as printed lines.
    java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    UnifiedTmsConnectionSettings connection = new UnifiedTmsConnectionSettings();
    connection.setId("local");
    connection.setServiceId("Local");
    connection.setProjectName("Shop");
    // The problems are read right after this call, so the test relies on load having finished when
    // it returns; the progress indicator never reports a cancel.
    TmsDataController.Companion.getInstance().load(project, connection, null, true, null, new com.intellij.openapi.progress.ProgressIndicator() {
      @Override public boolean isCanceled() { return false; }
    });

    // Drops everything printed by startup and loading, so only the output of opening the file is
    // counted.
    output.reset();
    Main.run(project, new String[]{"open", "shop.t.md"});
    List<String> problems = output.toString().lines().filter(line -> line.contains("LocalTmsId")).toList();
    // Three problems in all: one for each of the two items with id 10, and one for the item
    // without an id; "12 Pay" adds none.
    assertEquals(3, problems.size(), output.toString());
    assertEquals(2, problems.stream().filter(line -> line.contains("inspection.message.duplicated.test.case.id")).count(), output.toString());
    assertEquals(1, problems.stream().filter(line -> line.contains("inspection.message.missing.test.case.id")).count(), output.toString());
  }

  /**
   * Formats a result as "title: status by agent" using the status's and the agent's names.
   */
  private static String describe(TestExecutionResult result) {
    return result.getTitle() + ": " + result.getStatus().getName() + " by " + result.getAgent().getName();
  }
}
