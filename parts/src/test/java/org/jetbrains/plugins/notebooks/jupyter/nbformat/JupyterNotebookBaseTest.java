package org.jetbrains.plugins.notebooks.jupyter.nbformat;

import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class JupyterNotebookBaseTest {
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
  void anIpynbBecomesCellTextAndItsEditsAreWrittenBackAsJson(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    JupyterNotebookBase notebook = JupyterNotebookBase.Companion.createJupyterNotebook(new StringReader(NOTEBOOK));
    assertNotNull(notebook);
    assertEquals("python3", notebook.getKernelSpec().getName());
    // each cell after its marker line; a line that looks like a marker inside a cell is commented out
    assertEquals("#%% md\n# Title\ntext\n#%%\nx = 1\n##%% not a marker", notebook.asSource().toString());

    JupyterCell code = notebook.getCells().get(1);
    assertEquals(JupyterCellType.CODE, code.getCellType());
    code.setSource("y = 2\nprint(y)");
    code.setExecutionCount(4);
    JupyterCellBuilder builder = notebook.getCellBuilder();
    builder.setCellType(JupyterCellType.CODE);
    builder.setSource("z = 3");
    notebook.addCell(builder, 2);

    StringWriter json = new StringWriter();
    ApplicationManager.getApplication().runWriteAction(() -> notebook.writeJson(json, "\n"));
    JupyterNotebookBase reread = JupyterNotebookBase.Companion.createJupyterNotebook(new StringReader(json.toString()));
    assertEquals("#%% md\n# Title\ntext\n#%%\ny = 2\nprint(y)\n#%%\nz = 3", reread.asSource().toString());
    assertEquals(4, reread.getCells().get(1).getExecutionCount());
    assertTrue(json.toString().contains("\"source\": [\n    \"y = 2\\n\",\n    \"print(y)\"\n   ]"), json.toString());
  }

  @Test
  void aFileThatIsNoNotebookGivesNoNotebook() {
    assertNull(JupyterNotebookBase.Companion.createJupyterNotebook(new StringReader("{\"cells\": 1, \"metadata\": {}}")));
    assertNull(JupyterNotebookBase.Companion.createJupyterNotebook(new StringReader("{not json")));
  }
}
