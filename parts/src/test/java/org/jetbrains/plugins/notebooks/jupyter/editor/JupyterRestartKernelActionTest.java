/*
 * Runs a real Jupyter server and checks that the restart action gives the notebook a fresh kernel.
 * The project holds a two-cell notebook: the first cell increments a global counter and the second
 * prints it with a random id. Run All is performed through the start's action runner, and the test
 * polls the second cell's JSON until a new run has ended. It then restarts the kernel, runs again,
 * and checks the execution count starts over. A second test shows the action is disabled when no
 * server session exists.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor;

import com.intellij.idea.Main;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile;
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFileSystem;
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class JupyterRestartKernelActionTest {
  /**
   * The counter n survives between runs only while the kernel lives. The random id makes every
   * run's output, and so the cell's JSON, differ.
   */
  private static final String NOTEBOOK = """
    {
     "cells": [
      {"cell_type": "code", "execution_count": null, "metadata": {}, "outputs": [], "source": ["n = globals().get('n', 0) + 1"]},
      {"cell_type": "code", "execution_count": null, "metadata": {}, "outputs": [], "source": ["import uuid; print('runs', n, uuid.uuid4())"]}
     ],
     "metadata": {"kernelspec": {"display_name": "Python 3", "language": "python", "name": "python3"}},
     "nbformat": 4,
     "nbformat_minor": 4
    }
    """;

  /** The second cell once its run has ended: a count given, no longer executing. */
  private static final Pattern RUN_ENDED = Pattern.compile("^(?!.*is_executing)(?!.*\"execution_count\":null).*\"execution_count\":\\d");

  /**
   * The notebook is written into a "project" subfolder before the start, so the opened project
   * contains it. The print stream flushes automatically, so the output buffer can be searched at
   * any time.
   */
  private static Project startWithNotebook(Path folder, ByteArrayOutputStream output) throws Exception {
    Path root = Files.createDirectories(folder.resolve("project"));
    Files.writeString(root.resolve("a.ipynb"), NOTEBOOK);
    return Main.start(root, new PrintStream(output, true));
  }

  /** Runs all cells from the start; the second cell once its new run has ended. */
  private static String runAll(Project project, String notebook, String before) throws Exception {
    Main.run(project, new String[]{"action", "NotebookRunAllAction", "notebook://a.ipynb:0"});
    NotebookVirtualFile file = (NotebookVirtualFile)NotebookVirtualFileSystem.Companion.getNotebookVirtualFileSystem()
      .findFileByPath(notebook);
    // The second cell is the one that prints, so its JSON shows both the execution count and the
    // counter.
    JupyterCell last = (JupyterCell)file.getNotebook().getCells().get(1);
    // Polls every 200 ms for up to 90 seconds. The loop stops only when the JSON shows an ended
    // run and differs from the previous result, so an old finished run is not taken for the new
    // one. On timeout the current JSON is returned, and the caller's assertions fail with it as
    // the message.
    long deadline = System.currentTimeMillis() + 90_000;
    while ((!RUN_ENDED.matcher(last.asJson().toString()).find() || last.asJson().toString().equals(before)) && System.currentTimeMillis() < deadline) {
      Thread.sleep(200);
    }
    return last.asJson().toString();
  }

  /** The restart action from the start restarts the notebook's kernel: the next Run All starts from a fresh kernel state. */
  @Test
  void restartFromTheStartRestartsTheNotebooksKernel(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = startWithNotebook(folder, output);
    Path root = Path.of(project.getBasePath());
    // The server closes when the try block ends, even if an assertion fails.
    try (JupyterServerProcess server = new JupyterServerProcess(root, "tok", "")) {
      // The project's first module is pointed at this server, authenticating with the same token
      // "tok" the server was started with.
      JupyterConnectionParametersSettings.INSTANCE.setConnectionParametersForModule(
        ModuleManager.getInstance(project).getModules()[0],
        new ConfiguredServerJupyterModuleConnectionSettings(server.url, new JupyterNotebookAuthHandler("tok")));
      String notebook = root.resolve("a.ipynb").toString();
      // An empty "before" accepts any ended run.
      String first = runAll(project, notebook, "");
      assertTrue(first.contains("\"execution_count\":2"), first);
      // On a fresh kernel the cells get counts 1 and 2, and n becomes 1.
      assertTrue(first.contains("runs 1 "), first);

      Main.run(project, new String[]{"action", "Jupyter.RestartKernel", "notebook://a.ipynb:0"});
      // The start's output confirms the action was performed rather than disabled.
      assertTrue(output.toString().contains("performed action Jupyter.RestartKernel"), output.toString());

      // the restarted kernel counts from 1 again (the same kernel would give the second cell count 4)
      String second = runAll(project, notebook, first);
      // The random id guarantees the two results differ even when the counts match.
      assertNotEquals(first, second);
      assertTrue(second.contains("\"execution_count\":2"), second);
    }
  }

  /** A notebook with no kernel session has nothing to restart: the action is disabled. */
  @Test
  void disabledWithoutASession(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = startWithNotebook(folder, output);
    // No server connection is configured here, so no session exists.
    Main.run(project, new String[]{"action", "Jupyter.RestartKernel", "notebook://a.ipynb:0"});
    assertTrue(output.toString().contains("action Jupyter.RestartKernel is disabled here"), output.toString());
  }
}
