/*
 * Serves a provisioning plan, a redirecting plugin-archive endpoint and the archive itself from a
 * loopback HTTP server. The provisioning service runs against that server, reading its inputs from
 * system properties. The first run must succeed, install one jar into the plugins folder and write
 * the VM options overlay under the config path. It must also delete the credentials file and make
 * exactly three requests in order. The second run uses a rewritten credentials file with another
 * token and must throw an authentication error. Every property goes through a helper that records
 * its name, so teardown clears it and stops the server.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The backend provisioning command against an IDE Services stand-in on loopback: the plan is fetched with the token,
 * the plugin archive downloaded through a redirect and installed, the VM options overlay written; a refused token fails.
 */
class BackendProvisioningServiceTest {
  /**
   * Common prefix of the provisioning input properties read by fromSystemProperties.
   */
  private static final String PREFIX = "jetbrains.tbe.backendProvisioning.";
  /**
   * One auto-install rule for plugin org.example.demo at version 1.2 and one VM option. The id and
   * version match the jar built below, and the server's archive path is built from the same id.
   */
  private static final String PLAN = """
    {"notifications": {
      "plugins": {"pluginRules": [{"type": "single-plugin", "action": "auto-install", "singlePluginTypeRule": {
        "type": "internal-repo", "pluginDefinition": {"id": "org.example.demo"}, "version": {"type": "specific", "version": {"name": "1.2"}}}}]},
      "vmOptions": {"values": ["-Xmx2g"]}}}""";
  /**
   * Names of every system property this test sets, so teardown can clear exactly those.
   */
  private final List<String> properties = new ArrayList<>();
  private HttpServer server;

  @AfterEach
  void tearDown() {
    properties.forEach(System::clearProperty);
    // Stopped with no delay; the null check covers a test that fails before the server is created.
    if (server != null) server.stop(0);
  }

  private void property(String name, String value) {
    properties.add(name);
    System.setProperty(name, value);
  }

  /**
   * In-memory jar holding only a plugin descriptor, declaring id org.example.demo and version 1.2
   * to match the plan.
   */
  private static byte[] pluginJar() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (JarOutputStream jar = new JarOutputStream(bytes)) {
      jar.putNextEntry(new JarEntry("META-INF/plugin.xml"));
      jar.write("<idea-plugin><id>org.example.demo</id><version>1.2</version></idea-plugin>".getBytes(StandardCharsets.UTF_8));
    }
    return bytes.toByteArray();
  }

  @Test
  void installsThePlannedPluginAndWritesTheVmOptionsThenRefusesAWrongToken(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // Confirms the provisioning starter is registered as an app starter before the service is
    // called directly.
    assertTrue(Registry.extensions("com.intellij.appStarter").stream().anyMatch(ProvisionTbeBackendStarter.class::isInstance));

    byte[] jar = pluginJar();
    List<String> requests = new ArrayList<>();
    // Port 0 lets the OS choose a free port, which is read back into the server URL property.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      requests.add(exchange.getRequestMethod() + " " + path);
      if (path.equals("/api/tools/settings/ide-configuration/v2")) {
        // Only the exact header value "Bearer t0ken" unlocks the plan; anything else gets 401 with
        // an empty JSON body, which the second run relies on.
        boolean authorized = "Bearer t0ken".equals(exchange.getRequestHeaders().getFirst("Authorization"));
        byte[] body = (authorized ? PLAN : "{}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(authorized ? 200 : 401, body.length);
        exchange.getResponseBody().write(body);
      }
      else if (path.equals("/api/plugins/org.example.demo/archive")) {
        exchange.getResponseHeaders().add("Location", "/files/demo.jar");
        // A 302 with no body (length -1) sends the client to the Location header for the actual
        // file.
        exchange.sendResponseHeaders(302, -1);
      }
      else if (path.equals("/files/demo.jar")) {
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"demo.jar\"");
        exchange.sendResponseHeaders(200, jar.length);
        exchange.getResponseBody().write(jar);
      }
      else {
        // Any other path gets 404, but it is still logged in the request list, so an unexpected
        // call fails the order check.
        exchange.sendResponseHeaders(404, -1);
      }
      // Closed after every branch so each exchange's response is completed.
      exchange.close();
    });
    server.start();

    Path system = Files.createDirectories(folder.resolve("system"));
    Path plugins = Files.createDirectories(folder.resolve("plugins"));
    Path config = Files.createDirectories(folder.resolve("config"));
    // Version-1 credentials whose access token becomes the bearer value the server expects.
    Path credentials = Files.writeString(folder.resolve("credentials.json"), "{\"version\": 1, \"accessToken\": \"t0ken\"}");
    property(PREFIX + "serverUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    property(PREFIX + "credentialsFile", credentials.toString());
    property(PREFIX + "runId", "run-1");
    property(PREFIX + "resultFile", folder.resolve("result.json").toString());
    property(PREFIX + "managedVmOptionsConfigPath", config.toString());
    property("jetbrains.tbe.appType", "backend");
    property("idea.system.path", system.toString());
    property("idea.plugins.path", plugins.toString());
    property("idea.build.number", "IU-253.100");
    property("intellij.platform.product.mode", "backend");
    property("idea.remote.dev.host", "true");
    property("java.awt.headless", "true");

    BackendProvisioningResult result = new BackendProvisioningService().provision(BackendProvisioningInput.Companion.fromSystemProperties());
    assertEquals(BackendProvisioningStatus.SUCCESS, result.getStatus());
    assertEquals("OK", result.getCode());
    assertEquals(1, result.getPlugins().size());
    assertEquals(BackendPluginProvisioningAction.INSTALLED, result.getPlugins().get(0).getAction());
    assertEquals("1.2", result.getPlugins().get(0).getResolvedVersion());
    assertEquals(BackendVmOptionsProvisioningAction.WRITTEN, result.getVmOptions().getAction());
    // The overlay is written to tbe/managed-backend.vmoptions under the managed config path and
    // holds the one planned option.
    assertEquals("-Xmx2g", Files.readString(config.resolve("tbe/managed-backend.vmoptions")).trim());
    try (var installed = Files.list(plugins)) {
      assertEquals(1, installed.filter(f -> f.toString().endsWith(".jar")).count());
    }
    assertFalse(Files.exists(credentials), "the credentials file is deleted once read");
    // The plan is fetched by POST, then the archive is followed through its redirect: exactly
    // these three requests, in this order.
    assertEquals(List.of("POST /api/tools/settings/ide-configuration/v2", "GET /api/plugins/org.example.demo/archive", "GET /files/demo.jar"),
                 requests);

    // The first run deleted the file, so it is written again with a token the server rejects.
    Files.writeString(credentials, "{\"version\": 1, \"accessToken\": \"wrong\"}");
    BackendProvisioningException refused = assertThrows(BackendProvisioningException.class,
      () -> new BackendProvisioningService().provision(BackendProvisioningInput.Companion.fromSystemProperties()));
    // The 401 surfaces as a thrown exception carrying AUTHENTICATION_FAILED, not as a failed
    // result.
    assertEquals(BackendProvisioningErrorCode.AUTHENTICATION_FAILED, refused.getCode());
  }
}
