package org.jetbrains.plugins.notebooks.jupyter.actions;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The cell conversion actions from the start: each is offered only on a cell of another type than its own. */
class JupyterConvertCellActionTest {
  private static final String NOTEBOOK = """
    {
     "cells": [
      {"cell_type": "code", "execution_count": null, "metadata": {}, "outputs": [], "source": ["x = 6 * 7"]},
      {"cell_type": "markdown", "metadata": {}, "source": ["# the answer"]}
     ],
     "metadata": {"kernelspec": {"display_name": "Python 3", "language": "python", "name": "python3"}},
     "nbformat": 4,
     "nbformat_minor": 4
    }
    """;

  @Test
  void convertToCodeIsOfferedOnTheMarkdownCellAndNotOnTheCodeCell(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("a.ipynb"), NOTEBOOK);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(out, true));

    // the cell text is "#%%\nx = 6 * 7\n#%% md\n# the answer": offset 5 is in the code cell, 23 in the markdown cell
    Main.run(project, new String[]{"action", "JupyterConvertToCodeCellAction", "notebook://a.ipynb:5"});
    assertTrue(out.toString().contains("action JupyterConvertToCodeCellAction is disabled here"), out.toString());
    out.reset();
    Main.run(project, new String[]{"action", "JupyterConvertToCodeCellAction", "notebook://a.ipynb:23"});
    assertTrue(out.toString().contains("performed action JupyterConvertToCodeCellAction"), out.toString());
    out.reset();
    // the markdown cell is a code cell now
    Main.run(project, new String[]{"action", "JupyterConvertToCodeCellAction", "notebook://a.ipynb:23"});
    assertTrue(out.toString().contains("action JupyterConvertToCodeCellAction is disabled here"), out.toString());
  }
}
