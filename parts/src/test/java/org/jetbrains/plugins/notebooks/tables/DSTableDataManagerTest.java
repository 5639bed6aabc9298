/*
 * Turns a pandas DataFrame's HTML into table data and a Swing grid, and checks that the pandas
 * provider's sort command sorts correctly when pandas runs it. python runs a snippet in python3
 * and returns what it prints, and panelInfo builds a minimal panel description; DSTableActionsTest
 * uses both as well. The first test goes from HTML through the data manager's history to the
 * provider's frame info and then to the grid's model. The second builds a sort command, runs it in
 * pandas and parses the printed HTML back.
 */
package org.jetbrains.plugins.notebooks.tables;

import com.intellij.idea.Main;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo;
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo;
import org.jetbrains.plugins.notebooks.tables.api.DSTableOutputData;
import org.jetbrains.plugins.notebooks.tables.api.DSTableText;
import org.jetbrains.plugins.notebooks.tables.panel.DSTable;
import org.jetbrains.plugins.notebooks.tables.panel.DSTableProviderKt;
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType;
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataTypeKt;
import org.jetbrains.plugins.notebooks.tables.py.providers.DsPandasDataFrameProvider;
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** DataFrame tables: a pandas DataFrame's HTML, printed by Debian's python3 with python3-pandas, shown as a table. */
class DSTableDataManagerTest {
  /**
   * 45 rows: n from 0 to 44 and sq = (n * 7) % 45, so sq is out of order. For n = 4 it is 28, and
   * for n = 7 it is 49 % 45 = 4.
   */
  private static final String FRAME = "df = __import__('pandas').DataFrame({'n': range(45), 'sq': [(i * 7) % 45 for i in range(45)]})\n";

  static String python(String code) throws Exception {
    // stderr is merged, so a Python error shows up in the assertion message.
    Process process = new ProcessBuilder("/usr/bin/python3", "-c", code).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The output is read to its end before waiting, and a nonzero exit fails the test with that
    // output as the message.
    assertEquals(0, process.waitFor(), output);
    return output;
  }

  private static void flushUi() throws Exception {
    // Each empty invokeAndWait returns once all earlier EDT events have run. Three rounds also let
    // the work those events queue, and the work that queues in turn, finish.
    for (int i = 0; i < 3; i++) SwingUtilities.invokeAndWait(() -> { });
  }

  static DSPanelInfo panelInfo(boolean inlay) {
    // One panel per call, returned by every getMainPanel call on that info.
    JPanel mainPanel = new JPanel();
    // Every member answers a fixed value: no editor, interval or outer component, inside a
    // notebook, with only inlay taken from the argument.
    return new DSPanelInfo() {
      @Override public JPanel getMainPanel() { return mainPanel; }
      @Override public Editor getEditor() { return null; }
      @Override public NotebookCellLines.Interval getInterval() { return null; }
      @Override public boolean getDimensionsOnOuterComponentSupported() { return false; }
      @Override public JComponent getOuterComponent() { return null; }
      @Override public boolean isInlay() { return inlay; }
      @Override public boolean isInnerComponentScrollbarEnabled(int additionalHeight) { return false; }
      @Override public boolean getInsideNotebook() { return true; }
      @Override public boolean getScrollPastLastLine() { return false; }
      @Override public boolean getShowBorder() { return false; }
    };
  }

  /**
   * Depth-first search that returns the first JTable in the component tree, or null when there is
   * none.
   */
  private static JTable findTable(Component component) {
    if (component instanceof JTable) return (JTable)component;
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        JTable table = findTable(child);
        if (table != null) return table;
      }
    }
    return null;
  }

  /** A notebook's DataFrame output becomes a table: its columns and all 45 rows are read from the HTML, and the grid shows the first page. */
  @Test
  void aDataFrameOutputIsShownAsATablePageByPage(@TempDir Path folder) throws Exception {
    String html = python(FRAME + "print(df._repr_html_())");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    DSTableDataManager manager = DSTableDataManager.Companion.getInstance(project);
    DSPanelInfo panelInfo = panelInfo(false);

    DataId dataId = manager.addNewTableData(project, null, new DSTableOutputData(null, "Out", new DSTableText(html, null),
                                                                                 DSTableDataType.PANDAS_DATA_FRAME), panelInfo, false);
    // Lets the data manager finish its work queued on the EDT before its history is read.
    flushUi();

    DSTableData data = manager.tryToLoadDataFromHistory(dataId);
    assertNotNull(data);
    List<List<Object>> cols = data.getCols();
    // Three columns: the index first, then n and sq, each as a list of cell strings.
    assertEquals(3, cols.size());
    assertEquals(IntStream.range(0, 45).mapToObj(String::valueOf).toList(), cols.get(1));
    // Row 4 of sq is (4 * 7) % 45 = 28.
    assertEquals("28", cols.get(2).get(4));

    DsPandasDataFrameProvider provider = (DsPandasDataFrameProvider)DSTableDataTypeKt.getTableDataProvider(
      project, DSTableDataType.PANDAS_DATA_FRAME, new DSTableText(html, null));
    DSDataFrameInfo info = provider.parseTextToFrameInfo(html);
    // The index column comes first and has an empty name.
    assertEquals(List.of("", "n", "sq"), info.getColumnNames());
    assertEquals(45, info.getRows());

    DSTable table = DSTableProviderKt.getDSTableProvider().createTable(project, dataId, panelInfo, false);
    table.updateData(" ", new DSTableViewerImpl(dataId, manager, " ", provider, null, info, false, " "));
    flushUi();
    JTable grid = findTable(table.getComponent());
    assertNotNull(grid);
    List<String> page = new ArrayList<>();
    // Columns 1 and 2 of the model are n and sq; column 0 is the index.
    for (int row = 0; row < grid.getModel().getRowCount(); row++) page.add(grid.getModel().getValueAt(row, 1) + ":" + grid.getModel().getValueAt(row, 2));
    // Only the first 11 of the 45 rows are in the grid's model; row 7 shows 49 % 45 = 4.
    assertEquals(List.of("0:0", "1:7", "2:14", "3:21", "4:28", "5:35", "6:42", "7:4", "8:11", "9:18", "10:25"), page);
  }

  /** The sort command the pandas provider writes sorts the DataFrame in pandas: column 2 (sq) descending. */
  @Test
  void theSortCommandSortsTheDataFrameInPandas(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    DsPandasDataFrameProvider provider = project.getService(DsPandasDataFrameProvider.class);
    // Sort key column 2 counts the index column, so it maps to df.columns[1], which is sq;
    // DESCENDING becomes ascending=False.
    String command = provider.getSortingCommand("df", List.of(new RowSorter.SortKey(2, SortOrder.DESCENDING)), List.of("", "n", "sq"));
    assertEquals("df.sort_values(by=df.columns[1], ascending=False)", command);

    String html = python(FRAME + "print(" + command + ".head(3).to_html())");
    // Parses the printed HTML of the three sorted rows back into table columns.
    DSTableData sorted = provider.parseTextToTableData(new DataId(), html);
    // The three largest sq values: (7 * n) % 45 gives 44 at n = 32, 43 at n = 19 and 42 at n = 6,
    // which are the n values checked next.
    assertEquals(List.of("44", "43", "42"), sorted.getCols().get(2));
    assertEquals(List.of("32", "19", "6"), sorted.getCols().get(1));
  }
}
