/*
 * Checks that the first registered cell-lines provider is the Jupyter one and how it splits a
 * notebook's cell text into typed intervals. The test starts the platform on a temporary folder,
 * takes the provider from the extension point, and feeds it a document with four markers. It then
 * compares each interval's type, line range and language.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor;

import com.intellij.idea.Main;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import org.intellij.plugins.markdown.lang.MarkdownLanguage;
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines;
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLinesProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class JupyterCellLinesProviderTest {
  /** The registered provider cuts a notebook's text into cells at its markers; markdown and raw cells get their own languages. */
  @Test
  void cellsAreTheLinesFromOneMarkerToTheNext(@TempDir Path folder) throws Exception {
    // The platform starts on the temporary folder, and its printed output is discarded.
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // Only the first extension is taken, so the assertion below fails if another provider is
    // registered ahead of the Jupyter one.
    NotebookCellLinesProvider provider = NotebookCellLinesProvider.Companion.getEP().getExtensionList().get(0);
    assertInstanceOf(JupyterCellLinesProvider.class, provider);

    // Line by line the text is: 0 "#%%", 1 "x = 1", 2 "print(x)", 3 "#%% md", 4 "# Title", 5 "#%%
    // raw", 6 "raw text", 7 "#%%", 8 "y = 2".
    Document document = new Document("#%%\nx = 1\nprint(x)\n#%% md\n# Title\n#%% raw\nraw text\n#%%\ny = 2");
    List<NotebookCellLines.Interval> cells = provider.makeIntervals(document);

    assertEquals(List.of(NotebookCellLines.CellType.CODE, NotebookCellLines.CellType.MARKDOWN, NotebookCellLines.CellType.RAW,
                         NotebookCellLines.CellType.CODE), cells.stream().map(NotebookCellLines.Interval::getType).toList());
    assertEquals(List.of("0..2", "3..4", "5..6", "7..8"), cells.stream().map(cell -> cell.getLines().toString()).toList());
    assertEquals(MarkdownLanguage.INSTANCE, cells.get(1).getLanguage());
    assertEquals(PlainTextLanguage.INSTANCE, cells.get(2).getLanguage());
  }
}
