package com.jetbrains.integrations.testrail.imports;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jetbrains.integrations.testrail.TestRailConnectionSettings;
import com.jetbrains.integrations.testrail.imports.codegen.TestSuiteCodeGenerator;
import com.jetbrains.integrations.testrail.imports.settings.CustomFieldRules;
import com.jetbrains.integrations.testrail.imports.settings.ExtendedTestRailIntegrationSettings;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import testrail.server.TestRailServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** 017's Kotlin source generation for every TestRail project, against a TestRail API on loopback (stubs' TestRailServer). */
class TestRailCodeGenerationServiceTest {
  private static final ObjectMapper JSON = new ObjectMapper();
  private TestRailServer server;

  @BeforeEach
  void start() throws Exception {
    server = new TestRailServer(List.of(Map.of("id", 1, "name", "passed", "label", "Passed", "is_system", true, "is_untested", false, "is_final", true)));
    int project = post("add_project", Map.of("name", "Shop"));
    int suite = post("add_suite/" + project, Map.of("name", "Checkout"));
    int cart = post("add_section/" + project, Map.of("suite_id", suite, "name", "Cart"));
    post("add_section/" + project, Map.of("suite_id", suite, "name", "Coupons", "parent_id", cart));
    post("add_case/" + cart, Map.of("title", "Pay $5"));
  }

  @AfterEach
  void stop() {
    server.close();
  }

  private ExtendedTestRailIntegrationSettings settings(Path folder, boolean force) {
    return new ExtendedTestRailIntegrationSettings(new TestRailConnectionSettings(server.getUrl(), "tester", 's', 'e', 'c', 'r', 'e', 't'),
                                                   null, "org.example", CustomFieldRules.ALL_AS_METADATA, false, folder, force, true, ' ', 2);
  }

  /** The service's import (a Java keyword, so called by its name). */
  private static void generate(ExtendedTestRailIntegrationSettings settings) throws Throwable {
    TestRailCodeGenerationService service = new TestRailCodeGenerationService(users -> new TestSuiteCodeGenerator(settings));
    try {
      TestRailCodeGenerationService.class.getMethod("import", ExtendedTestRailIntegrationSettings.class).invoke(service, settings);
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw e.getCause();
    }
  }

  @Test
  void writesASuiteObjectPerSectionInThePackageOfItsSuiteAndParents(@TempDir Path folder) throws Throwable {
    Path target = folder.resolve("generated");
    generate(settings(target, false));

    String cart = Files.readString(target.resolve("org/example/Shop/Checkout/Cart.kt"));
    assertTrue(cart.startsWith("package org.example.Shop.Checkout\n"), cart);
    assertTrue(cart.contains("""
                               object Cart : TestSuite(\"""Cart\""", \"""\""") {
                                 init {
                                   id(\"""org.example.Shop.Checkout.Cart\""")
                               """), cart);
    // a dollar sign in a case title is escaped so that the raw string doesn't interpolate it
    assertTrue(cart.contains("    test(\"\"\"Pay ${'$'}5\"\"\") {\n      meta(\"\"\"testrail_case_id\"\"\" to \"\"\"1\"\"\")\n"), cart);
    String coupons = Files.readString(target.resolve("org/example/Shop/Checkout/CartSection/Coupons.kt"));
    assertTrue(coupons.contains("id(\"\"\"org.example.Shop.Checkout.Cart.Coupons\"\"\")"), coupons);
  }

  @Test
  void refusesANonEmptyFolderUnlessForced(@TempDir Path folder) throws Throwable {
    Files.writeString(folder.resolve("kept.txt"), "");
    assertThrows(UnrecoverableIoException.class, () -> generate(settings(folder, false)));
    assertThrows(UnrecoverableIoException.class, () -> generate(settings(folder.resolve("kept.txt"), true)));
    generate(settings(folder, true));
    assertTrue(Files.exists(folder.resolve("org/example/Shop/Checkout/Cart.kt")));
  }

  private int post(String method, Map<String, Object> body) throws Exception {
    HttpResponse<String> response = HttpClient.newHttpClient().send(
      HttpRequest.newBuilder(URI.create(server.getUrl() + "index.php?/api/v2/" + method)).POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body))).build(),
      HttpResponse.BodyHandlers.ofString());
    return JSON.readTree(response.body()).get("id").asInt();
  }
}
