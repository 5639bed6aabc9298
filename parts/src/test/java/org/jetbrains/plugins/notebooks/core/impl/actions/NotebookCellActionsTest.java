package org.jetbrains.plugins.notebooks.core.impl.actions;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.idea.Main;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.NotebookEditorMode;
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.NotebookEditorModeKt;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The newest line's cell actions from the start, on the notebook's cell lines: the saved .ipynb has the cells they made. */
class NotebookCellActionsTest {
  // the cell text is "#%%\nx = 1\n#%% md\n# Title": offset 5 is in the code cell, 20 in the markdown cell
  private static final String NOTEBOOK = """
    {
     "cells": [
      {"cell_type": "code", "execution_count": 1, "metadata": {}, "outputs": [{"name": "stdout", "output_type": "stream", "text": ["1\\n"]}], "source": ["x = 1"]},
      {"cell_type": "markdown", "metadata": {}, "source": ["# Title"]}
     ],
     "metadata": {"kernelspec": {"display_name": "Python 3", "language": "python", "name": "python3"}},
     "nbformat": 4,
     "nbformat_minor": 4
    }
    """;

  /** Below the last cell a cell is added at the end, above the first one it comes first; the old cells keep their outputs. */
  @Test
  void insertAboveAndBelow(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("a.ipynb"), NOTEBOOK);
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));

    Main.run(project, new String[]{"action", "NotebookInsertCellBelowAction", "notebook://a.ipynb:20"});
    Main.run(project, new String[]{"action", "NotebookInsertCellAboveAction", "notebook://a.ipynb:5"});

    assertEquals(List.of("code:", "code:x = 1", "markdown:# Title", "code:"), cells(folder));
    JsonNode kept = new ObjectMapper().readTree(folder.resolve("a.ipynb").toFile()).get("cells").get(1);
    assertEquals(1, kept.get("execution_count").asInt());
    assertEquals(1, kept.get("outputs").size());
  }

  /** The code cell becomes a markdown cell with its source; on a cell of the target type the action is not offered. */
  @Test
  void convertToMarkdownOnlyOnACellOfAnotherType(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("a.ipynb"), NOTEBOOK);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(out, true));

    Main.run(project, new String[]{"action", "NotebookConvertToMarkdownCellAction", "notebook://a.ipynb:20"});
    assertTrue(out.toString().contains("action NotebookConvertToMarkdownCellAction is disabled here"), out.toString());
    Main.run(project, new String[]{"action", "NotebookConvertToMarkdownCellAction", "notebook://a.ipynb:5"});

    assertEquals(List.of("markdown:x = 1", "markdown:# Title"), cells(folder));
  }

  /** Cut takes the cell away with the line break after it (after the cell before it, for the last cell); paste puts it below. */
  @Test
  void cutAndPasteCells(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("a.ipynb"), NOTEBOOK);
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));

    Main.run(project, new String[]{"action", "NotebookCutCellAction", "notebook://a.ipynb:5"});
    assertEquals(List.of("markdown:# Title"), cells(folder));
    // the text is now "#%% md\n# Title": the cut cell goes below it
    Main.run(project, new String[]{"action", "NotebookPasteCellAction", "notebook://a.ipynb:3"});
    assertEquals(List.of("markdown:# Title", "code:x = 1"), cells(folder));
    // "#%% md\n# Title\n#%%\nx = 1": the last cell cut
    Main.run(project, new String[]{"action", "NotebookCutCellAction", "notebook://a.ipynb:17"});
    assertEquals(List.of("markdown:# Title"), cells(folder));
  }

  /** Paste is offered only while the clipboard holds cells; a copied cell leaves the notebook as it was and is pasted in between. */
  @Test
  void copyAndPasteBetweenCells(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("a.ipynb"), NOTEBOOK);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(out, true));

    CopyPasteManager.getInstance().setContents(new StringSelection("x = 2"));
    Main.run(project, new String[]{"action", "NotebookPasteCellAction", "notebook://a.ipynb:5"});
    assertTrue(out.toString().contains("action NotebookPasteCellAction is disabled here"), out.toString());
    Main.run(project, new String[]{"action", "NotebookCopyCellAction", "notebook://a.ipynb:20"});
    Main.run(project, new String[]{"action", "NotebookPasteCellAction", "notebook://a.ipynb:5"});

    assertEquals(List.of("code:x = 1", "markdown:# Title", "markdown:# Title"), cells(folder));
  }

  /** The toolbar's cut is the editor's own cut in edit mode (no such action here) and cuts the cells in command mode. */
  @Test
  void toolbarCutDependsOnTheMode(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("a.ipynb"), NOTEBOOK);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(out, true));

    Main.run(project, new String[]{"action", "JupyterEditorCutAction", "notebook://a.ipynb:5"});
    assertTrue(out.toString().contains("action JupyterEditorCutAction is disabled here"), out.toString());
    NotebookEditorModeKt.setMode(NotebookEditorMode.COMMAND);
    try {
      Main.run(project, new String[]{"action", "JupyterEditorCutAction", "notebook://a.ipynb:5"});
    }
    finally {
      NotebookEditorModeKt.setMode(NotebookEditorMode.EDIT);
    }
    assertEquals(List.of("markdown:# Title"), cells(folder));
  }

  private static List<String> cells(Path folder) throws Exception {
    List<String> cells = new ArrayList<>();
    for (JsonNode cell : new ObjectMapper().readTree(folder.resolve("a.ipynb").toFile()).get("cells")) {
      StringBuilder source = new StringBuilder();
      cell.get("source").forEach(line -> source.append(line.asText()));
      cells.add(cell.get("cell_type").asText() + ":" + source);
    }
    return cells;
  }
}
