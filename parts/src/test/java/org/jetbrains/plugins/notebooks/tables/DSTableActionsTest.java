/*
 * Builds a notebook output table for a 100-row DataFrame and drives two registered actions against
 * it through hand-made action events. The HTML comes from pandas itself, through
 * DSTableDataManagerTest.python. It feeds both the table data manager and the pandas provider that
 * parses its frame info, and the DSTable is then filled with a viewer built from those. Each
 * action is checked first with no table in the data context and then with the table.
 */
package org.jetbrains.plugins.notebooks.tables;

import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.BrowserLink;
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo;
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo;
import org.jetbrains.plugins.notebooks.tables.api.DSTableOutputData;
import org.jetbrains.plugins.notebooks.tables.api.DSTableText;
import org.jetbrains.plugins.notebooks.tables.editor.DSTableVirtualFile;
import org.jetbrains.plugins.notebooks.tables.panel.DSTable;
import org.jetbrains.plugins.notebooks.tables.panel.DSTableProviderKt;
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType;
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataTypeKt;
import org.jetbrains.plugins.notebooks.tables.py.providers.DsPandasDataFrameProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A notebook DataFrame's table (Debian's python3 with python3-pandas) through its registered actions: dimensions, open in a new tab. */
class DSTableActionsTest {
  /**
   * 100 rows with columns n (0 to 99) and sq (its square), so pandas reports 100 rows × 2 columns.
   */
  private static final String FRAME = "df = __import__('pandas').DataFrame({'n': range(100), 'sq': [i * i for i in range(100)]})\n";

  private static AnActionEvent event(AnAction action, Project project, DSTable table) {
    // Answers only two keys: PROJECT gives the project, and the table key gives the table when one
    // is passed. Every other key, and the table key when table is null, answers null.
    DataContext context = id -> CommonDataKeys.PROJECT.is(id) ? project : table != null && DSTableProviderKt.getDS_TABLE_DATA_KEY().is(id) ? table : null;
    // A clone of the template presentation is used, so update changes only this event's copy.
    AnActionEvent event = new AnActionEvent(context, action.getTemplatePresentation().clone(), "test");
    // update sets visibility, enablement and text from the context, which is all the test reads;
    // the event is not performed here.
    action.update(event);
    return event;
  }

  /**
   * The dimensions widget shows pandas' own "rows × columns" line and a link to the DataFrame's documentation; Open in New Tab opens
   * the output's table in an editor tab named after the output. Without a table in the context both stay hidden.
   */
  @Test
  void aNotebookTableShowsItsDimensionsAndOpensInANewTab(@TempDir Path folder) throws Exception {
    String html = DSTableDataManagerTest.python(FRAME + "print(df._repr_html_())");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    DSTableDataManager manager = DSTableDataManager.Companion.getInstance(project);
    DSPanelInfo panelInfo = DSTableDataManagerTest.panelInfo(true);
    // "nb: Out 3" is the output's title, and the tab opened later is named with it.
    DataId dataId = manager.addNewTableData(project, null, new DSTableOutputData(null, "nb: Out 3", new DSTableText(html, null),
                                                                                 DSTableDataType.PANDAS_DATA_FRAME), panelInfo, false);
    // Looked up by data type and HTML, then cast, because parseTextToFrameInfo belongs to the
    // pandas provider.
    DsPandasDataFrameProvider provider = (DsPandasDataFrameProvider)DSTableDataTypeKt.getTableDataProvider(
      project, DSTableDataType.PANDAS_DATA_FRAME, new DSTableText(html, null));
    DSDataFrameInfo info = provider.parseTextToFrameInfo(html);
    DSTable table = DSTableProviderKt.getDSTableProvider().createTable(project, dataId, panelInfo, false);
    // The viewer ties the data id, manager, provider and parsed frame info to the table, which the
    // actions need before they can read its dimensions.
    table.updateData(" ", new DSTableViewerImpl(dataId, manager, " ", provider, null, info, false, " "));

    AnAction widget = ActionManager.getInstance().getAction("DS.DimensionsWidget");
    // Without a table in the context the widget is not visible.
    assertFalse(event(widget, project, null).getPresentation().isVisible());
    AnActionEvent shown = event(widget, project, table);
    assertTrue(shown.getPresentation().isEnabledAndVisible());
    // The same line pandas prints below its HTML table for a frame of 100 rows and 2 columns.
    assertEquals("100 rows × 2 columns", shown.getPresentation().getText());
    JComponent component = ((CustomComponentAction)widget).createCustomComponent(shown.getPresentation(), "test");
    // The component's second child must be the BrowserLink; its first child is not checked.
    BrowserLink link = assertInstanceOf(BrowserLink.class, component.getComponent(1));
    assertEquals("pd.DataFrame", link.getText());
    assertTrue(link.getUrl().contains("pandas"), link.getUrl());

    AnAction open = ActionManager.getInstance().getAction("DS.OpenResultInNewTab");
    // Without a table in the context the action is disabled.
    assertFalse(event(open, project, null).getPresentation().isEnabled());
    AnActionEvent performed = event(open, project, table);
    assertTrue(performed.getPresentation().isEnabledAndVisible());
    // Runs on the EDT, and invokeAndWait returns only after it has run, so the open files below
    // already include the new tab.
    SwingUtilities.invokeAndWait(() -> open.actionPerformed(performed));
    VirtualFile[] files = FileEditorManager.getInstance(project).getOpenFiles();
    assertEquals(1, files.length);
    DSTableVirtualFile file = assertInstanceOf(DSTableVirtualFile.class, files[0]);
    assertEquals("nb: Out 3", file.getName());
  }
}
