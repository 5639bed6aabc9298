/*
 * Checks the round trip between an .ipynb file and its editable cell text. A JSON notebook is
 * parsed into a JupyterNotebookBase and wrapped in a NotebookVirtualFile, whose contents are the
 * cells joined by marker lines. The test then edits the notebook through its cell objects and cell
 * builder, flushes it to disk inside a write action, and parses the saved JSON again to compare. A
 * second test checks that JSON of the wrong shape, or text that is not JSON at all, yields null
 * rather than a notebook.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat;

import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class JupyterNotebookBaseTest {
  /**
   * Two cells: a markdown cell and a code cell whose last source line begins with "#%%", so the
   * escaping of marker-like lines is exercised.
   */
  private static final String NOTEBOOK = "{\n" +
    " \"cells\": [\n" +
    "  {\"cell_type\": \"markdown\", \"metadata\": {}, \"source\": [\"# Title\\n\", \"text\"]},\n" +
    "  {\"cell_type\": \"code\", \"execution_count\": 3, \"metadata\": {}, \"outputs\": [], \"source\": [\"x = 1\\n\", \"#%% not a marker\"]}\n" +
    " ],\n" +
    " \"metadata\": {\"kernelspec\": {\"display_name\": \"Python 3\", \"language\": \"python\", \"name\": \"python3\"}},\n" +
    " \"nbformat\": 4,\n" +
    " \"nbformat_minor\": 4\n" +
    "}";

  @Test
  void anIpynbBecomesCellTextAndItsEditsAreWrittenBackToTheFile(@TempDir Path folder) throws Exception {
    // Main.start comes first because the LocalFileSystem and ApplicationManager calls below need a
    // started application; its console output is discarded.
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path ipynb = Files.writeString(folder.resolve("a.ipynb"), NOTEBOOK);
    VirtualFile original = LocalFileSystem.getInstance().findFileByPath(ipynb.toString());
    JupyterNotebookBase notebook = JupyterNotebookBase.Companion.createJupyterNotebook(new InputStreamReader(original.getInputStream(), UTF_8));
    assertNotNull(notebook);
    assertEquals("python3", notebook.getKernelSpec().getName());
    // the editable copy holds each cell after its marker line; a line that looks like a marker inside a cell is commented out
    NotebookVirtualFile file = new NotebookVirtualFile(original, notebook);
    assertEquals("#%% md\n# Title\ntext\n#%%\nx = 1\n##%% not a marker", new String(file.contentsToByteArray(), UTF_8));

    JupyterCell code = notebook.getCells().get(1);
    assertEquals(JupyterCellType.CODE, code.getCellType());
    code.setSource("y = 2\nprint(y)");
    code.setExecutionCount(4);
    // The builder comes from the notebook itself; addCell at index 2 places the new cell after the
    // two existing ones, which the reread source shows as a third "#%%" block.
    JupyterCellBuilder builder = notebook.getCellBuilder();
    builder.setCellType(JupyterCellType.CODE);
    builder.setSource("z = 3");
    notebook.addCell(builder, 2);

    // flush writes the edited notebook back to the .ipynb on disk, and the test runs it as a write
    // action.
    ApplicationManager.getApplication().runWriteAction(file::flush);
    String json = Files.readString(ipynb);
    JupyterNotebookBase reread = JupyterNotebookBase.Companion.createJupyterNotebook(new StringReader(json));
    assertEquals("#%% md\n# Title\ntext\n#%%\ny = 2\nprint(y)\n#%%\nz = 3", reread.asSource().toString());
    assertEquals(4, reread.getCells().get(1).getExecutionCount());
    // The saved JSON keeps source as a list of lines, every line but the last ending in an escaped
    // newline, at the indentation shown in the expected text.
    assertTrue(json.contains("\"source\": [\n    \"y = 2\\n\",\n    \"print(y)\"\n   ]"), json);
  }

  @Test
  void aFileThatIsNoNotebookGivesNoNotebook() {
    // The first input is valid JSON whose cells field is a number, and the second is broken JSON;
    // both must give null instead of throwing.
    assertNull(JupyterNotebookBase.Companion.createJupyterNotebook(new StringReader("{\"cells\": 1, \"metadata\": {}}")));
    assertNull(JupyterNotebookBase.Companion.createJupyterNotebook(new StringReader("{not json")));
  }
}
