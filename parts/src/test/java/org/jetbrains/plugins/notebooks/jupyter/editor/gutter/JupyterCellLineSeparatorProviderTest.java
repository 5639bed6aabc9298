package org.jetbrains.plugins.notebooks.jupyter.editor.gutter;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.editor.markup.SeparatorPlacement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterNotebook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JupyterCellLineSeparatorProviderTest {
  /** The registered provider puts a separator above each cell marker of a notebook's cell text (the marker's text without its line end), and none on a cell's source. */
  @Test
  void eachCellMarkerGetsASeparatorAboveIt(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path ipynb = Files.writeString(folder.resolve("a.ipynb"),
      "{\"cells\": [{\"cell_type\": \"markdown\", \"metadata\": {}, \"source\": [\"# Title\"]}," +
      " {\"cell_type\": \"code\", \"execution_count\": 1, \"metadata\": {}, \"outputs\": [], \"source\": [\"x = 1\"]}]," +
      " \"metadata\": {}, \"nbformat\": 4, \"nbformat_minor\": 4}");
    // The provider is looked up by class first, and its language is checked separately, so a
    // registration under the wrong language fails with a clear assertion rather than a missing
    // element.
    LineMarkerProvider provider = (LineMarkerProvider)Registry.entries("com.intellij.codeInsight.lineMarkerProvider").stream()
      .filter(entry -> entry.instance instanceof JupyterCellLineSeparatorProvider).findFirst().orElseThrow().instance;
    assertEquals("Jupyter", Registry.entries("com.intellij.codeInsight.lineMarkerProvider").stream()
      .filter(entry -> entry.instance == provider).findFirst().orElseThrow().attributes.get("language"));

    JupyterFile psi = (JupyterFile)PsiManager.getInstance(project).findFile(VirtualFileManager.getInstance().findFileByUrl("notebook://" + ipynb));
    List<JupyterCell> cells = ((JupyterNotebook)psi.getFirstChild()).getCellList();
    // Both cell types, markdown and code, are covered.
    assertEquals(2, cells.size(), psi.getText());
    for (JupyterCell cell : cells) {
      LineMarkerInfo<?> info = provider.getLineMarkerInfo(cell.getCellMarker());
      assertNotNull(info, cell.getText());
      TextRange marker = cell.getCellMarker().getTextRange();
      // The range is the marker's text range minus its last character. For example, a marker
      // spanning offsets 0 to 4 gives 0 to 3.
      assertEquals(new TextRange(marker.getStartOffset(), marker.getEndOffset() - 1), info.getRange());
      assertEquals(SeparatorPlacement.TOP, info.separatorPlacement);
      assertNull(provider.getLineMarkerInfo(cell.getSource()));
    }
  }
}
