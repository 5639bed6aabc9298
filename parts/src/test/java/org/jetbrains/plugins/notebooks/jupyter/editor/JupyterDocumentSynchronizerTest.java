/*
 * Checks the .ipynb-to-model direction. Editing the JSON document of an open notebook replaces the
 * notebook file's model and rewrites its cell text, and that edit is not written back into the
 * JSON. The test wires an old model into a NotebookVirtualFile and registers an editor for its
 * cell text under the Jupyter editor key. It attaches both a recording listener and the
 * model-to-.ipynb listener to the old model, then edits the JSON twice. The first edit is plain,
 * and the second is made while the FORWARD modification lock is held, so it must be ignored.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor;

import com.intellij.idea.Main;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebookBase;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.NotebookChanged;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JupyterDocumentSynchronizerTest {
  /**
   * Builds an nbformat 4 notebook with one code cell. The source is put into the JSON string as it
   * is, so it should hold no quote, backslash or line break.
   */
  private static String notebook(String source) {
    return "{\"cells\": [{\"cell_type\": \"code\", \"execution_count\": null, \"metadata\": {}, \"outputs\": [], \"source\": [\"" + source +
           "\"]}], \"metadata\": {}, \"nbformat\": 4, \"nbformat_minor\": 4}";
  }

  @Test
  void anEditOfTheIpynbIsReadIntoTheOpenNotebookAndNotWrittenBack(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path ipynb = Files.writeString(folder.resolve("a.ipynb"), notebook("x = 1"));
    VirtualFile original = LocalFileSystem.getInstance().findFileByPath(ipynb.toString());
    JupyterNotebookBase old = JupyterNotebookBase.Companion.createJupyterNotebook(new StringReader(notebook("x = 1")));
    // The notebook file wraps the .ipynb with the model parsed from the same text, so file and
    // model start in agreement.
    NotebookVirtualFile notebookFile = new NotebookVirtualFile(original, old);
    // This is the cell text of the notebook file, with one "#%%" marker line before each cell's
    // source, as the later check on "y = 2" shows.
    Document source = FileDocumentManager.getInstance().getDocument(notebookFile);
    // where the notebook editor keeps its editor for the .ipynb it shows
    original.putUserData(JupyterCellUtilKt.getJUPYTER_EDITOR_KEY(), EditorFactory.getInstance().createEditor(source));
    List<JupyterEvent> heard = new ArrayList<>();
    old.addJupyterChangeListener(heard::add);
    // The model-to-.ipynb listener is attached only to the old model, which lets the test see
    // whether it moves to the new one.
    old.addJupyterChangeListener(new JupyterModelChangeListener(original));
    Document json = FileDocumentManager.getInstance().getDocument(original);

    // The edit runs on the event dispatch thread, and the call waits for it to finish, so the
    // checks below see its outcome.
    SwingUtilities.invokeAndWait(() -> json.setText(notebook("y = 2")));
    assertEquals("#%%\ny = 2", source.getText());
    // A new model has been parsed from the edited JSON rather than patching the old one.
    assertNotSame(old, notebookFile.getNotebook());
    // (the projects of earlier tests in this JVM keep their synchronizers: each reads the edit once)
    assertFalse(heard.isEmpty());
    // The last event the old model's listeners heard is a NotebookChanged that carries the new
    // model.
    assertSame(notebookFile.getNotebook(), ((NotebookChanged)heard.get(heard.size() - 1)).getNotebook());
    // the model-to-.ipynb listener stays with the old notebook: the edit is not written back
    assertEquals(notebook("y = 2"), json.getText());
    // The old model is left with no listeners at all, including the recording one.
    assertTrue(old.getJupyterChangeListeners().isEmpty());

    // a write of the model into the .ipynb (FORWARD) is not read back
    JupyterModificationManager.Companion.getInstance().acquireModificationLock(original, JupyterModificationManager.ModificationDirection.FORWARD);
    SwingUtilities.invokeAndWait(() -> json.setText(notebook("z = 3")));
    JupyterModificationManager.Companion.getInstance().releaseModificationLock(original);
    // The cell text still shows "y = 2", not "z = 3", because the locked edit was skipped.
    assertEquals("#%%\ny = 2", source.getText());
  }
}
