package org.jetbrains.plugins.notebooks.jupyter.editor.gutter;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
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

/** The cell gutter of a notebook's cell text, through the registered providers and their application services. */
class JupyterCellGutterTest {
  /**
   * Returns the first registered line-marker provider that is an instance of the class and is
   * registered for "Jupyter". It throws if there is none.
   */
  static LineMarkerProvider provider(Class<?> aClass) {
    return (LineMarkerProvider)Registry.entries("com.intellij.codeInsight.lineMarkerProvider").stream()
      .filter(entry -> aClass.isInstance(entry.instance) && "Jupyter".equals(entry.attributes.get("language")))
      .findFirst().orElseThrow().instance;
  }

  @Test
  void codeCellsGetARunMarkAndTheLastCellAnAddMark(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // The cells are a markdown cell, an executed code cell and an unexecuted one, so the execution
    // count does not decide the run mark.
    Path ipynb = Files.writeString(folder.resolve("a.ipynb"),
      "{\"cells\": [{\"cell_type\": \"markdown\", \"metadata\": {}, \"source\": [\"# Title\"]}," +
      " {\"cell_type\": \"code\", \"execution_count\": 1, \"metadata\": {}, \"outputs\": [], \"source\": [\"x = 1\"]}," +
      " {\"cell_type\": \"code\", \"execution_count\": null, \"metadata\": {}, \"outputs\": [], \"source\": [\"print(x)\"]}]," +
      " \"metadata\": {}, \"nbformat\": 4, \"nbformat_minor\": 4}");
    LineMarkerProvider run = provider(JupyterCellLineMarkerProvider.class);
    LineMarkerProvider add = provider(JupyterAddCellLineMarkerProvider.class);

    JupyterFile psi = (JupyterFile)PsiManager.getInstance(project).findFile(VirtualFileManager.getInstance().findFileByUrl("notebook://" + ipynb));
    List<JupyterCell> cells = ((JupyterNotebook)psi.getFirstChild()).getCellList();
    // On failure the message shows the whole PSI text.
    assertEquals(3, cells.size(), psi.getText());

    assertNull(run.getLineMarkerInfo(cells.get(0).getCellMarker()), "a markdown cell has no run mark");
    for (JupyterCell code : cells.subList(1, 3)) {
      LineMarkerInfo<?> info = run.getLineMarkerInfo(code.getCellMarker());
      assertNotNull(info, code.getText());
      TextRange marker = code.getCellMarker().getTextRange();
      // The mark covers the marker without its final character, the line end.
      assertEquals(new TextRange(marker.getStartOffset(), marker.getEndOffset() - 1), info.getRange());
      // The source element itself never gets a run mark, only its marker does.
      assertNull(run.getLineMarkerInfo(code.getSource()));
    }

    assertNull(add.getLineMarkerInfo(cells.get(0)));
    // Neither earlier cell gets the add mark, whatever its type.
    assertNull(add.getLineMarkerInfo(cells.get(1)));
    LineMarkerInfo<?> last = add.getLineMarkerInfo(cells.get(2));
    assertNotNull(last, "the last cell has the add mark");
    int end = cells.get(2).getSource().getTextRange().getEndOffset();
    // The add mark is an empty range placed at the end of the last cell's source.
    assertEquals(new TextRange(end, end), last.getRange());
  }
}
