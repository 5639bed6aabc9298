/*
 * Tests the open-in-browser action through Main.run against a real Jupyter server on loopback with
 * token "tok". Each test points the IDE at the server, either as a stored remote server or as the
 * module's connection. It then reads what the action printed to System.err by way of browsed. A
 * remote notebook is expected to open at once. A local notebook opens only after Run All has
 * started a session for it, and before that the action must report that no session is running.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions;

import com.intellij.idea.Main;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler;
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemoteLocalRootManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class JupyterOpenNotebookInBrowserActionTest {
  /**
   * One code cell with a Python 3 kernelspec. Both tests serve this text as a.ipynb.
   */
  private static final String NOTEBOOK = """
    {"cells": [{"cell_type": "code", "execution_count": null, "metadata": {}, "outputs": [], "source": ["x = 1"]}],
     "metadata": {"kernelspec": {"display_name": "Python 3", "language": "python", "name": "python3"}},
     "nbformat": 4, "nbformat_minor": 4}
    """;

  /** From the start, a notebook of a stored remote server opens in the browser at its page on that server, with the token. */
  @Test
  void aRemoteNotebookOpensAtItsServersPage(@TempDir Path folder) throws Exception {
    // The server serves "served" while the project lives in a separate "project" folder, so this
    // notebook is reached only through the remote server.
    Path served = Files.createDirectories(folder.resolve("served"));
    Files.writeString(served.resolve("a.ipynb"), NOTEBOOK);
    try (JupyterServerProcess server = new JupyterServerProcess(served, "tok", "")) {
      Project project = Main.start(Files.createDirectories(folder.resolve("project")), new PrintStream(new ByteArrayOutputStream()));
      // Gives remote files a local root inside the temporary folder.
      JupyterRemoteLocalRootManager.INSTANCE.updateLocalRoot(folder.resolve("local"));
      JupyterConnectionParametersSettings.INSTANCE.addRemoteServer(
        new ConfiguredServerJupyterModuleConnectionSettings(server.url, new JupyterNotebookAuthHandler("tok")));
      String authority = server.url.substring("http://".length(), server.url.length() - 1);
      String log = browsed(project, "jupyter-remote:///" + authority + "/a.ipynb:0");
      // The log is passed as the failure message, so a failing run shows everything the action
      // printed.
      assertTrue(log.contains("browse " + server.url + "notebooks/a.ipynb?token=tok"), log);
    }
  }

  /** A local notebook opens at its session's page on the session's server; with no session nothing is opened. */
  @Test
  void aLocalNotebookOpensOnlyWhileItsSessionRuns(@TempDir Path folder) throws Exception {
    Path root = Files.createDirectories(folder.resolve("project"));
    Files.writeString(root.resolve("a.ipynb"), NOTEBOOK);
    try (JupyterServerProcess server = new JupyterServerProcess(root, "tok", "")) {
      Project project = Main.start(root, new PrintStream(new ByteArrayOutputStream()));
      // Binds the project's first module to the server, so that module's notebooks get their
      // sessions there.
      JupyterConnectionParametersSettings.INSTANCE.setConnectionParametersForModule(ModuleManager.getInstance(project).getModules()[0],
        new ConfiguredServerJupyterModuleConnectionSettings(server.url, new JupyterNotebookAuthHandler("tok")));
      String log = browsed(project, "notebook://a.ipynb:0");
      assertTrue(log.contains("no session is running") && !log.contains("browse "), log);

      // Run All creates the session on the server that the next call to browsed then finds.
      Main.run(project, new String[]{"action", "NotebookRunAllAction", "notebook://a.ipynb:0"});
      log = browsed(project, "notebook://a.ipynb:0");
      assertTrue(log.contains("browse " + server.url + "notebooks/a.ipynb?token=tok"), log);
    }
  }

  /** What the action logged (the browser stand-in logs the page it opens). */
  private static String browsed(Project project, String file) throws Exception {
    // Collects standard error while the action runs.
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    PrintStream err = System.err;
    // System.err is swapped for a buffer only for the span of the action and is restored in
    // finally, so later output is not captured.
    System.setErr(new PrintStream(log, true));
    try {
      // The action is run as if from the command line. A RuntimeException caused by an IOException
      // is tolerated, and any other failure is rethrown and fails the test.
      Main.run(project, new String[]{"action", "JupyterOpenNotebookInBrowserAction", file});
    }
    catch (RuntimeException e) {
      // after the action the start saves the file's document, and a remote server's file is not written back here
      if (!(e.getCause() instanceof IOException)) throw e;
    }
    finally {
      System.setErr(err);
    }
    return log.toString();
  }
}
