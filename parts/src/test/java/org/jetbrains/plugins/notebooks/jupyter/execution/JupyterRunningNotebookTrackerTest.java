/*
 * Checks that the running-notebook tracker follows the sessions of a managed server started for
 * the project's module. The test starts a server on a free local port with a python3 found on the
 * PATH, waits for its connection parameters, and creates and deletes a session over its REST API.
 * After each change it asks the tracker to refresh and polls isRunning. The finally block stops
 * the server even when a check fails.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters;
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient;
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution;
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

class JupyterRunningNotebookTrackerTest {
  /** A managed server started from the start's project is polled: a notebook with a session is running until the session is deleted. */
  @Test
  void tracksTheSessionsOfAManagedServer(@TempDir Path folder) throws Exception {
    // The notebook is written before the start, so it is part of the project.
    Files.writeString(folder.resolve("a.ipynb"), "{\"cells\": [], \"metadata\": {}, \"nbformat\": 4, \"nbformat_minor\": 5}");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    JupyterServerService service = JupyterServerService.getInstance(project);
    int port;
    // Binding to port 0 lets the system pick a free port, and the socket is closed so the server
    // can bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    JupyterRunningNotebookTracker tracker = JupyterRunningNotebookTracker.getInstance();
    JupyterServerExecution execution =
      service.startManagedServer(module, new ManagedServerJupyterModuleConnectionSettings(pythonWithJupyter(), port, null, null), "127.0.0.1");
    URI uri;
    try {
      // Waits at most 60 seconds for the server to report where it listens, and otherwise throws.
      JupyterConnectionParameters parameters = execution.getConnectionFuture().get(60, TimeUnit.SECONDS);
      uri = parameters.getUri();
      JupyterRestClient client = new JupyterRestClient(parameters);
      assertFalse(tracker.isRunning(uri, "a.ipynb"));

      ObjectNode session = client.postSession("python3", "a.ipynb");
      // The tracker is refreshed and then polled, rather than checked once, because the test
      // allows up to 30 seconds for the state to change.
      tracker.refresh();
      waitFor(() -> tracker.isRunning(uri, "a.ipynb"));

      client.deleteSession(session.get("id").asText());
      tracker.refresh();
      waitFor(() -> !tracker.isRunning(uri, "a.ipynb"));
    }
    finally {
      service.stopManagedServer(module);
    }
  }

  /**
   * Checks the condition every 100 ms, and the assertion fails with "timed out" once 30 seconds
   * have passed.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 30_000;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < deadline, "timed out");
      Thread.sleep(100);
    }
  }

  /**
   * Picks the first PATH directory that holds executable jupyter and python3 files, skipping any
   * path containing "pyenv". It returns that directory's python3 and throws when no directory
   * qualifies.
   */
  private static String pythonWithJupyter() {
    for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
      if (new File(dir, "jupyter").canExecute() && new File(dir, "python3").canExecute() && !dir.contains("pyenv")) return dir + "/python3";
    }
    throw new IllegalStateException("no python3 with jupyter on the PATH (.ci/run installs Debian's jupyter-notebook)");
  }
}
