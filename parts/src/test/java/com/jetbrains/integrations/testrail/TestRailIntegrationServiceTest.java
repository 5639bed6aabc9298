/*
 * Tests the TestRail integration service, found through the IDE's extension point, against a
 * TestRailServer on loopback. Before each test the application starts in a temporary folder, and
 * the server is seeded over its HTTP API with a project, a suite, a section, two cases and a run.
 * Settings pointing at that server are built as well. The tests load projects, import the suite
 * tree, page through a long case list with TestRailClient and export one result, reading what the
 * server stored. Kotlin suspend functions are called from Java by passing the Continuation that
 * runBlocking supplies.
 */
package com.jetbrains.integrations.testrail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.integrations.core.ImportedTestExecutionResult;
import com.jetbrains.integrations.core.ImportedTestRun;
import com.jetbrains.integrations.core.ImportedTestSuite;
import com.jetbrains.integrations.core.ProgressListener;
import com.jetbrains.integrations.core.TmsElement;
import com.jetbrains.integrations.core.TmsIntegrationResult;
import com.jetbrains.integrations.core.TmsIntegrationService;
import com.jetbrains.integrations.testrail.imports.settings.CustomFieldRules;
import com.jetbrains.integrations.testrail.imports.settings.TestRailIntegrationSettings;
import com.jetbrains.integrations.core.settings.ContentOptions;
import com.jetbrains.test.ide.tms.data.TmsIntegrationServiceFactory;
import com.jetbrains.tests.specification.TestCase;
import com.jetbrains.tests.specification.TestExecutionResult;
import com.jetbrains.tests.specification.TestSuite;
import com.jetbrains.tests.specification.TestRunProgressSummary;
import com.jetbrains.tests.specification.TestSuiteContainerKt;
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import testrail.server.TestRailServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** 017's TestRail client against a TestRail API on loopback (stubs' TestRailServer), through the registered integration. */
class TestRailIntegrationServiceTest {
  private static final ObjectMapper JSON = new ObjectMapper();
  private TestRailServer server;
  private TmsIntegrationService service;
  private TestRailIntegrationSettings settings;
  /**
   * Id the server gave the seeded project; the settings and later posts use it.
   */
  private int project;
  /**
   * Id of the seeded run, used by the export test.
   */
  private int runId;

  @BeforeEach
  void start(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    // The server offers three statuses: passed (1), untested (3, the only one flagged is_untested)
    // and failed (5). The export test expects id 5 for failed.
    server = new TestRailServer(List.of(
      Map.of("id", 1, "name", "passed", "label", "Passed", "color_dark", 6667107, "color_medium", 9820525, "color_bright", 12709313, "is_system", true, "is_untested", false, "is_final", true),
      Map.of("id", 3, "name", "untested", "label", "Untested", "color_dark", 11830404, "color_medium", 15451549, "color_bright", 15784647, "is_system", true, "is_untested", true, "is_final", false),
      Map.of("id", 5, "name", "failed", "label", "Failed", "color_dark", 14250867, "color_medium", 15829135, "color_bright", 16631751, "is_system", true, "is_untested", false, "is_final", true)));
    // Each post returns the id the server assigned, and that id chains into the next path or body:
    // suite under project, section under suite, cases under section.
    project = post("add_project", Map.of("name", "Shop"));
    int suite = post("add_suite/" + project, Map.of("name", "Checkout"));
    int section = post("add_section/" + project, Map.of("suite_id", suite, "name", "Cart"));
    post("add_case/" + section, Map.of("title", "Add an item"));
    post("add_case/" + section, Map.of("title", "Remove an item"));
    runId = post("add_run/" + project, Map.of("suite_id", suite, "name", "Nightly"));

    // Keeps the registered factory whose id is TestRail; if several match, the last one wins, and
    // if none match the assertion below fails.
    TmsIntegrationServiceFactory factory = null;
    for (TmsIntegrationServiceFactory registered : ExtensionPointName.<TmsIntegrationServiceFactory>create("com.intellij.tide.tms.integrationService").getExtensionList()) {
      if (registered.getId().equals("TestRail")) factory = registered;
    }
    assertNotNull(factory);
    service = factory.createIntegrationService(null);
    settings = new TestRailIntegrationSettings(new TestRailConnectionSettings(server.getUrl(), "tester", 's', 'e', 'c', 'r', 'e', 't'),
                                               project, null, CustomFieldRules.ALL_AS_METADATA, false);
  }

  @AfterEach
  void stop() {
    server.close();
  }

  @Test
  void importsTheProjectsSuitesSectionsAndCases() throws Exception {
    // loadProjects is a suspend function, so Java passes the continuation c that run provides.
    TmsIntegrationResult projects = run((scope, c) -> service.loadProjects(settings.getConnection(), c));
    assertEquals(List.of("Shop"), projects.getSyncedTmsElements().stream().map(TmsElement::getName).toList());

    TmsIntegrationResult imported = importing(settings, ProgressListener.Companion);
    // The first synced element is the imported suite tree. traverseSuites visits each suite, and
    // the lambda must return Unit because it is a Kotlin function.
    ImportedTestSuite suites = (ImportedTestSuite)imported.getSyncedTmsElements().get(0);
    List<String> cases = new ArrayList<>();
    TestSuiteContainerKt.traverseSuites(suites, suite -> {
      for (TestCase testCase : suite.getTestCases()) cases.add(suite.getTitle() + "/" + testCase.getTitle());
      return kotlin.Unit.INSTANCE;
    });
    // Only the seeded section holds cases, so both come out as Cart/ followed by the title, in
    // creation order.
    assertEquals(List.of("Cart/Add an item", "Cart/Remove an item"), cases);
  }

  @Test
  void readsListsLongerThanAPageByOffset() throws Exception {
    int suite = post("add_suite/" + project, Map.of("name", "Search"));
    int section = post("add_section/" + project, Map.of("suite_id", suite, "name", "Filters"));
    // 260 cases is longer than one page, so the client must fetch the later pages by offset to
    // return them all.
    for (int i = 0; i < 260; i++) post("add_case/" + section, Map.of("title", "Filter " + i));
    TestRailClient client = new TestRailClient(settings.getConnection());
    assertEquals(260, client.cases(project, suite, section).size());
    // The last case, at index 259, shows the later page is appended in order.
    assertEquals("Filter 259", client.cases(project, suite, section).get(259).getTitle());
    // Section id 0 gives an empty list rather than an error.
    assertEquals(List.of(), client.cases(project, suite, 0));
    // TestRail answers an unknown id with HTTP 400: the client gives null, as for id 0
    assertNull(client.project(999));
    assertNull(client.project(0));
  }

  @Test
  void exportsAResultOfARunAsItsTestsNewStatus() throws Exception {
    importing(settings, ProgressListener.Companion);
    // A run element with the seeded run id and a zero progress summary. Passed as an extra
    // argument, it makes importing pick the import overload that loads the run's tests.
    ImportedTestRun run = new ImportedTestRun(runId, project, "Nightly", "", TestRunProgressSummary.Companion.getZero());
    TmsIntegrationResult reloaded = importing(settings, run, ProgressListener.Companion);
    ImportedTestRun withTests = (ImportedTestRun)reloaded.getSyncedTmsElements().get(0);
    List<TestExecutionResult> tests = withTests.getTests();
    // Both tests of the fresh run start as untested, status 3 on the server.
    assertEquals(List.of("untested", "untested"), tests.stream().map(t -> t.getStatus().getName()).toList());

    ImportedTestExecutionResult first = (ImportedTestExecutionResult)tests.get(0);
    // Loads the status set from the server, so that failed resolves to the server's status.
    AvailableTestExecutionStatusesProvider statuses = run((scope, c) -> service.updateStatuses(settings, c));
    ImportedTestExecutionResult failed = first.newStatus(statuses.fromString("failed"));
    TmsIntegrationResult exported = run((scope, c) -> service.export(settings, failed, ProgressListener.Companion, c));

    // The export stored exactly one result: status_id 5 is the failed status seeded in start, and
    // test_id is the exported test's element id.
    List<ObjectNode> results = server.entities("results");
    assertEquals(1, results.size());
    assertEquals(5, results.get(0).get("status_id").asInt());
    assertEquals(first.getElementID(), results.get(0).get("test_id").asInt());
    assertEquals("failed", ((TestExecutionResult)exported.getSyncedTmsElements().get(0)).getStatus().getName());
  }

  /** The service's import (a Java keyword), called as Kotlin calls it. */
  private TmsIntegrationResult importing(Object... arguments) throws Exception {
    // Picks the import method whose parameter count is the argument count plus one for the
    // continuation. With settings and a listener that is three; with a run added it is four.
    java.lang.reflect.Method method = null;
    for (java.lang.reflect.Method m : TmsIntegrationService.class.getMethods()) {
      if (m.getName().equals("import") && m.getParameterCount() == arguments.length + 1) method = m;
    }
    java.lang.reflect.Method importMethod = method;
    return run((scope, c) -> {
      // Copies the arguments into an array one slot longer and puts the continuation last, where a
      // suspend method takes it.
      Object[] withContinuation = java.util.Arrays.copyOf(arguments, arguments.length + 1);
      withContinuation[arguments.length] = c;
      try {
        // Whatever the call returns, a value or the suspension marker, becomes the block's own
        // result.
        return importMethod.invoke(service, withContinuation);
      }
      catch (ReflectiveOperationException e) {
        // InvocationTargetException is also a ReflectiveOperationException, so a failure thrown
        // inside import arrives here wrapped as well.
        throw new RuntimeException(e);
      }
    });
  }

  @SuppressWarnings("unchecked")
  private static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws InterruptedException {
    // Hands the Java lambda to runBlocking as its suspend block and casts the result to the
    // caller's type; the cast is unchecked.
    return (T)BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
  }

  /**
   * Posts a JSON body to the server's API path for method and returns the id field of the reply; a
   * new HttpClient is made for each call.
   */
  private int post(String method, Map<String, Object> body) throws Exception {
    HttpResponse<String> response = HttpClient.newHttpClient().send(
      HttpRequest.newBuilder(URI.create(server.getUrl() + "index.php?/api/v2/" + method)).POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body))).build(),
      HttpResponse.BodyHandlers.ofString());
    return JSON.readTree(response.body()).get("id").asInt();
  }
}
