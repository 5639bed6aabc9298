package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileViewProvider;
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class JupyterParserTest {
  /**
   * Four cells cover every marker kind: a markdown cell, a plain code cell, a code cell starting
   * with the %%bash magic, and a raw cell.
   */
  private static final String NOTEBOOK = "{\n" +
    " \"cells\": [\n" +
    "  {\"cell_type\": \"markdown\", \"metadata\": {}, \"source\": [\"# Title\\n\", \"text\"]},\n" +
    "  {\"cell_type\": \"code\", \"execution_count\": 1, \"metadata\": {}, \"outputs\": [], \"source\": [\"x = 1\\n\", \"print(x)\"]},\n" +
    "  {\"cell_type\": \"code\", \"execution_count\": 2, \"metadata\": {}, \"outputs\": [], \"source\": [\"%%bash\\n\", \"echo hi\"]},\n" +
    "  {\"cell_type\": \"raw\", \"metadata\": {}, \"source\": [\"raw text\"]}\n" +
    " ],\n" +
    " \"metadata\": {},\n" +
    " \"nbformat\": 4,\n" +
    " \"nbformat_minor\": 4\n" +
    "}";

  @Test
  void aNotebooksCellTextIsParsedIntoCells(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Output is captured with autoflush on, so each report from Main.run can be read back from the
    // buffer as UTF-8 text.
    Project project = Main.start(folder, new PrintStream(output, true));
    Path ipynb = Files.writeString(folder.resolve("a.ipynb"), NOTEBOOK);
    Main.run(project, new String[]{"open", "a.ipynb"});
    assertTrue(output.toString(UTF_8).contains("file a.ipynb: file type Jupyter, language Jupyter\ntokens:"), output.toString(UTF_8));

    // the editor edits the notebook's cell text, in its editable copy in the notebook file system, parsed as a notebook's view
    output.reset();
    // The buffer was reset just before, so the assertions below see only this open's report and
    // not the earlier one.
    Main.run(project, new String[]{"open", "notebook://a.ipynb"});
    assertTrue(output.toString(UTF_8).contains("file notebook://a.ipynb: file type Jupyter, language Jupyter\ntokens:\n  MARKDOWN_MARKER '#%% md\\n'"), output.toString(UTF_8));
    // the cell markers are coloured by the notebook's highlighter
    assertTrue(output.toString(UTF_8).contains("highlighting:\n  0-7 '#%% md\\n' JUPYTER_CELL_MARKER\n"), output.toString(UTF_8));
    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl("notebook://" + ipynb);
    assertInstanceOf(NotebookVirtualFile.class, file);
    assertSame(file, VirtualFileManager.getInstance().findFileByUrl("notebook://" + ipynb));
    JupyterFile psi = (JupyterFile)PsiManager.getInstance(project).findFile(file);
    assertInstanceOf(JupyterFileViewProvider.class, psi.getViewProvider());
    JupyterNotebook notebook = (JupyterNotebook)psi.getFirstChild();
    List<JupyterCell> cells = notebook.getCellList();
    // psi.getText() is the failure message, so a wrong cell count shows the text that was parsed.
    assertEquals(4, cells.size(), psi.getText());
    // The marker's kind is read from the element type of its first child node, not from its text.
    assertEquals(JupyterTypes.MARKDOWN_MARKER, cells.get(0).getCellMarker().getFirstChild().getNode().getElementType());
    assertEquals("#%% md\n", cells.get(0).getCellMarker().getText());
    assertEquals("# Title\ntext\n", cells.get(0).getSource().getText());
    assertEquals(JupyterTypes.MARKDOWN_SOURCE, cells.get(0).getSource().getFirstChild().getNode().getElementType());
    assertEquals(JupyterTypes.CODE_SOURCE, cells.get(1).getSource().getFirstChild().getNode().getElementType());
    assertNull(cells.get(1).getCellMagic());
    // a cell magic of another language: its text is no Python
    assertEquals("%%bash", cells.get(2).getCellMagic().getText());
    // Although the third cell is a code cell, its %%bash magic makes its source RAW_SOURCE rather
    // than CODE_SOURCE.
    assertEquals(JupyterTypes.RAW_SOURCE, cells.get(2).getSource().getFirstChild().getNode().getElementType());
    assertEquals(JupyterTypes.RAW_MARKER, cells.get(3).getCellMarker().getFirstChild().getNode().getElementType());
    // The raw cell's source has no trailing newline in the JSON, so its text ends without one.
    assertEquals("raw text", cells.get(3).getSource().getText());
  }
}
