package org.jetbrains.plugins.notebooks.jupyter.actions;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The cell edit actions from the start: the cells they leave are saved to the .ipynb, other cells keep their outputs. */
class JupyterCellEditActionsTest {
  // its cell text is "#%%\nx = 6 * 7\nprint(x)\n#%% md\n# the answer": offset 5 is in the code cell, 14 starts its second
  // line, 35 is in the markdown cell
  private static final String NOTEBOOK = """
    {
     "cells": [
      {"cell_type": "code", "execution_count": 3, "metadata": {},
       "outputs": [{"name": "stdout", "output_type": "stream", "text": ["42\\n"]}], "source": ["x = 6 * 7\\n", "print(x)"]},
      {"cell_type": "markdown", "metadata": {}, "source": ["# the answer"]}
     ],
     "metadata": {"kernelspec": {"display_name": "Python 3", "language": "python", "name": "python3"}},
     "nbformat": 4,
     "nbformat_minor": 4
    }
    """;

  private static List<String> run(Path folder, String... actions) throws Exception {
    Files.writeString(folder.resolve("a.ipynb"), NOTEBOOK);
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    for (String action : actions) {
      int at = action.indexOf('@');
      Main.run(project, new String[]{"action", action.substring(0, at), "notebook://a.ipynb:" + action.substring(at + 1)});
    }
    List<String> cells = new ArrayList<>();
    for (JsonNode cell : new ObjectMapper().readTree(folder.resolve("a.ipynb").toFile()).get("cells")) {
      StringBuilder source = new StringBuilder();
      cell.get("source").forEach(line -> source.append(line.asText()));
      cells.add(cell.get("cell_type").asText() + " " + source + " " + cell.path("execution_count").asText() + " " + cell.path("outputs").size());
    }
    return cells;
  }

  /** The cell's source is selected: without its final character (the line break before the next cell), whole in the last cell. */
  @Test
  void selectSourceOfACellAndOfTheLastCell(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("a.ipynb"), NOTEBOOK);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"action", "JupyterSelectSourceAction", "notebook://a.ipynb:14"});
    assertTrue(output.toString().contains("selected 4-22: x = 6 * 7\nprint(x)\n"), output.toString());
    Main.run(project, new String[]{"action", "JupyterSelectSourceAction", "notebook://a.ipynb:35"});
    assertTrue(output.toString().contains("selected 30-42: # the answer\n"), output.toString());
  }

  @Test
  void convertAndInsertAtTheEnd(@TempDir Path folder) throws Exception {
    assertEquals(List.of("code x = 6 * 7\nprint(x) 3 1", "raw # the answer  0", "code  null 0"),
                 run(folder, "JupyterConvertToRawCellAction@35", "JupyterInsertCodeCellToTheEndAction@35"));
  }

  @Test
  void deletingTheLastCellKeepsTheOutputsOfTheCellBeforeIt(@TempDir Path folder) throws Exception {
    assertEquals(List.of("code x = 6 * 7\nprint(x) 3 1"), run(folder, "JupyterDeleteCellAction@35"));
  }

  /** A cell moved down below the last one, or up from the last place, takes its outputs along; the first cell goes no higher. */
  @Test
  void moveCellsWithTheirOutputs(@TempDir Path folder) throws Exception {
    List<String> swapped = List.of("markdown # the answer  0", "code x = 6 * 7\nprint(x) 3 1");
    assertEquals(swapped, run(folder, "NotebookMoveCellDownAction@5"));
    assertEquals(swapped, run(folder, "NotebookMoveCellUpAction@35", "NotebookMoveCellUpAction@5"));
  }

  @Test
  void splitThenMergeBelowAndInsertMarkdownAbove(@TempDir Path folder) throws Exception {
    assertEquals(List.of("code x = 6 * 7\n 3 1", "code print(x) null 0", "markdown # the answer  0"),
                 run(folder, "JupyterSplitCellAction@14"));
    assertEquals(List.of("code x = 6 * 7\n\nprint(x) 3 1", "markdown   0", "markdown # the answer  0"),
                 run(folder, "JupyterSplitCellAction@14", "JupyterMergeCellBelowAction@5", "JupyterInsertMarkdownCellAboveAction@35"));
  }
}
