/*
 * Checks the model-to-.ipynb direction. A change to a notebook model is written into the .ipynb
 * document by JupyterModelChangeListener under a FORWARD modification lock, and the lock is
 * released afterwards. When the REVERSE lock is already held, meaning the document is being read
 * into the model, a model change leaves the document untouched. A document listener on every
 * document records the direction the modification manager reports while the JSON changes.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor;

import com.intellij.idea.Main;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellBuilder;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebookBase;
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

class JupyterModelChangeListenerTest {
  /**
   * The notebook has one code cell whose source is "x = 1", and the same text fills both the file
   * and the model.
   */
  private static final String NOTEBOOK = "{\"cells\": [{\"cell_type\": \"code\", \"execution_count\": null, \"metadata\": {}, " +
    "\"outputs\": [], \"source\": [\"x = 1\"]}], \"metadata\": {}, \"nbformat\": 4, \"nbformat_minor\": 4}";

  @Test
  void aModelChangeIsWrittenIntoTheIpynbDocumentUnlessTheDocumentIsBeingReadIntoTheModel(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path ipynb = Files.writeString(folder.resolve("a.ipynb"), NOTEBOOK);
    VirtualFile original = LocalFileSystem.getInstance().findFileByPath(ipynb.toString());
    Document document = FileDocumentManager.getInstance().getDocument(original);
    JupyterModificationManager manager = JupyterModificationManager.Companion.getInstance();
    JupyterNotebookBase notebook = JupyterNotebookBase.Companion.createJupyterNotebook(new StringReader(NOTEBOOK));
    // Every later change of this model is written into the document of the original file.
    notebook.addJupyterChangeListener(new JupyterModelChangeListener(original));
    // what a listener of every document (the .ipynb-to-model side) sees while the JSON is written
    List<JupyterModificationManager.ModificationDirection> seen = new ArrayList<>();
    // The disposable ends the document listener at the close of the test, so it does not outlive
    // this test.
    Disposable listening = Disposer.newDisposable();
    EditorFactory.getInstance().getEventMulticaster().addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(DocumentEvent event) {
        // Changes to other documents are ignored, and each change of the .ipynb document records
        // the lock direction held at that moment.
        if (event.getDocument() == document) seen.add(manager.isBeingModified(original));
      }
    }, listening);

    SwingUtilities.invokeAndWait(() -> {
      JupyterCellBuilder builder = notebook.getCellBuilder();
      builder.setCellType(JupyterCellType.CODE);
      builder.setSource("y = 2");
      // Index 1 puts the new cell after the only existing cell.
      notebook.addCell(builder, 1);
    });
    // The document is parsed back into a model, which checks the written JSON by its content
    // rather than its exact formatting.
    JupyterNotebookBase written = JupyterNotebookBase.Companion.createJupyterNotebook(new StringReader(document.getText()));
    assertEquals("#%%\nx = 1\n#%%\ny = 2", written.asSource().toString());
    // The single recorded entry shows the write was one document change, made while the FORWARD
    // lock was held.
    assertEquals(List.of(JupyterModificationManager.ModificationDirection.FORWARD), seen);
    // No direction is held once the write is over, so the lock was released.
    assertNull(manager.isBeingModified(original));

    // while the document's JSON is being read into the model, the model's change is not written back
    String before = document.getText();
    // The REVERSE lock simulates the document being read into the model. It is released before the
    // check, so the assertion runs with no lock held.
    manager.acquireModificationLock(original, JupyterModificationManager.ModificationDirection.REVERSE);
    SwingUtilities.invokeAndWait(() -> notebook.removeCell(0));
    manager.releaseModificationLock(original);
    // The text is unchanged even though the model lost its first cell.
    assertEquals(before, document.getText());
    Disposer.dispose(listening);
  }
}
