/*
 * Runs the Run All action on a three-cell notebook against a real Jupyter server that serves the
 * project folder with token "tok". It checks the cells' execution counts and outputs first in
 * memory, then in the .ipynb after saving. Kernel output arrives asynchronously, so the test polls
 * the last cell for up to 90 seconds before asserting.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions;

import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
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

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class JupyterRunAllCellsTest {
  /**
   * The cells are code, markdown, code. x is set in the first cell and printed in the third, so
   * "42" in the third cell's output shows both ran, in order, on the same kernel.
   */
  private static final String NOTEBOOK = """
    {
     "cells": [
      {"cell_type": "code", "execution_count": null, "metadata": {}, "outputs": [], "source": ["x = 6 * 7"]},
      {"cell_type": "markdown", "metadata": {}, "source": ["# the answer"]},
      {"cell_type": "code", "execution_count": null, "metadata": {}, "outputs": [], "source": ["print(x)"]}
     ],
     "metadata": {"kernelspec": {"display_name": "Python 3", "language": "python", "name": "python3"}},
     "nbformat": 4,
     "nbformat_minor": 4
    }
    """;

  /** Run All from the start on a notebook: its code cells run in order on the module's Jupyter server (token login). */
  @Test
  void runAllRunsTheCodeCellsOnTheKernelAndKeepsTheirCountsAndOutputs(@TempDir Path folder) throws Exception {
    Path root = Files.createDirectories(folder.resolve("project"));
    Path notebook = root.resolve("a.ipynb");
    Files.writeString(notebook, NOTEBOOK);
    try (JupyterServerProcess server = new JupyterServerProcess(root, "tok", "")) {
      // Startup output is discarded.
      Project project = Main.start(root, new PrintStream(OutputStream.nullOutputStream()));
      // Takes the first module; the test relies on the project having at least one.
      Module module = ModuleManager.getInstance(project).getModules()[0];
      // the module's notebooks run on that server (as the Jupyter servers page sets it)
      JupyterConnectionParametersSettings.INSTANCE.setConnectionParametersForModule(
        module, new ConfiguredServerJupyterModuleConnectionSettings(server.url, new JupyterNotebookAuthHandler("tok")));

      Main.run(project, new String[]{"action", "NotebookRunAllAction", "notebook://a.ipynb:0"});

      // Looks up the notebook's in-memory model through the notebook file system by its disk path,
      // so the cells checked below are the ones Run All updated.
      NotebookVirtualFile file = (NotebookVirtualFile)NotebookVirtualFileSystem.Companion.getNotebookVirtualFileSystem()
        .findFileByPath(notebook.toString());
      // Indexes 0 and 2 are the two code cells; index 1 is the markdown cell.
      JupyterCell first = (JupyterCell)file.getNotebook().getCells().get(0);
      JupyterCell last = (JupyterCell)file.getNotebook().getCells().get(2);
      // Polls every 200 ms until the last cell's JSON contains "42" or 90 seconds pass. On timeout
      // the loop simply ends, and the assertions below report what the cell holds.
      long deadline = System.currentTimeMillis() + 90_000;
      while (!last.asJson().toString().contains("42") && System.currentTimeMillis() < deadline) Thread.sleep(200);
      // The two code cells are expected to get counts 1 and 2 in run order.
      assertTrue(first.asJson().toString().contains("\"execution_count\":1"), first.asJson().toString());
      assertTrue(last.asJson().toString().contains("\"execution_count\":2"), last.asJson().toString());
      // Stream text is stored as a JSON array of lines, and print adds the newline, hence "42\n".
      assertTrue(last.asJson().toString().contains("\"text\":[\"42\\n\"]"), last.asJson().toString());
      // the markdown cell is not run
      assertFalse(file.getNotebook().getCells().get(1).asJson().toString().contains("execution_count"));

      // saving the notebook writes the counts and outputs to the .ipynb
      ApplicationManager.getApplication().runWriteAction(() -> FileDocumentManager.getInstance().saveAllDocuments());
      // The saved file has a space after each colon, unlike the compact asJson form checked above,
      // so the expected strings differ.
      String saved = Files.readString(notebook);
      assertTrue(saved.contains("\"execution_count\": 2"), saved);
      assertTrue(saved.contains("\"42\\n\""), saved);
    }
  }
}
