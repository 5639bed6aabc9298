/*
 * Checks the shutdown action against a real Jupyter server. While the notebook has no session, the
 * action must be disabled. Once Run All has opened a session, performing the action must remove
 * that session from the server. The action's state is read from the output stream handed to
 * Main.start. The server's session list is polled over its REST API with the token in the query.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions;

import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class JupyterShutdownNotebookActionTest {
  private static final String NOTEBOOK = """
    {"cells": [{"cell_type": "code", "execution_count": null, "metadata": {}, "outputs": [], "source": ["x = 1"]}],
     "metadata": {"kernelspec": {"display_name": "Python 3", "language": "python", "name": "python3"}},
     "nbformat": 4, "nbformat_minor": 4}
    """;

  /** After Run All opened a session on the module's server, shutting the notebook down deletes that session on the server. */
  @Test
  void shutdownDeletesTheNotebooksSessionOnTheServer(@TempDir Path folder) throws Exception {
    Path root = Files.createDirectories(folder.resolve("project"));
    Files.writeString(root.resolve("a.ipynb"), NOTEBOOK);
    try (JupyterServerProcess server = new JupyterServerProcess(root, "tok", "")) {
      // All startup and action messages collect in this one buffer, and the assertions search it
      // as a whole, so earlier messages stay in it for later checks.
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      Project project = Main.start(root, new PrintStream(output));
      Module module = ModuleManager.getInstance(project).getModules()[0];
      JupyterConnectionParametersSettings.INSTANCE.setConnectionParametersForModule(
        module, new ConfiguredServerJupyterModuleConnectionSettings(server.url, new JupyterNotebookAuthHandler("tok")));

      // with no session the action is not offered
      Main.run(project, new String[]{"action", "JupyterShutdownNotebookAction", "notebook://a.ipynb"});
      assertTrue(output.toString().contains("action JupyterShutdownNotebookAction is disabled here"), output.toString());

      Main.run(project, new String[]{"action", "NotebookRunAllAction", "notebook://a.ipynb:0"});
      // The session list is polled for up to 60 seconds rather than read once, since the session
      // may appear only after Run All returns.
      assertTrue(waitForSessions(server, true), sessions(server));

      Main.run(project, new String[]{"action", "JupyterShutdownNotebookAction", "notebook://a.ipynb"});
      // The buffer still holds the earlier "disabled" line, so this checks only that a "performed"
      // line was added.
      assertTrue(output.toString().contains("performed action JupyterShutdownNotebookAction"), output.toString());
      assertTrue(waitForSessions(server, false), sessions(server));
    }
  }

  /**
   * Polls the session list every 200 ms until whether it mentions a.ipynb equals present, and
   * returns true then. It returns false after 60 seconds. With present false, it waits for the
   * session to be gone.
   */
  private static boolean waitForSessions(JupyterServerProcess server, boolean present) throws Exception {
    long deadline = System.currentTimeMillis() + 60_000;
    while (System.currentTimeMillis() < deadline) {
      // A plain substring test on the raw JSON, with no parsing.
      if (sessions(server).contains("a.ipynb") == present) return true;
      Thread.sleep(200);
    }
    return false;
  }

  /**
   * Fetches the session list as raw JSON text from api/sessions, with the token as a query
   * parameter. An HTTP error status makes openStream throw an IOException.
   */
  private static String sessions(JupyterServerProcess server) throws Exception {
    try (InputStream stream = new URL(server.url + "api/sessions?token=tok").openStream()) {
      return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
