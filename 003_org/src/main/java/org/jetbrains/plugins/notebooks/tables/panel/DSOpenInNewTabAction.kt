/*
 * Runs on the event thread and opens the data table found in the action's data context in its own
 * editor tab. It is shown only when the context holds a table and the grid is not already inside a
 * DSTableFileEditor. The action then passes the table's viewer to openInEditorTab.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.database.DatabaseDataKeys
import com.intellij.database.datagrid.getOuterFileEditor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.tables.DSTableViewerImpl
import org.jetbrains.plugins.notebooks.tables.editor.DSTableFileEditor

class DSOpenInNewTabAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  override fun update(e: AnActionEvent) = with(e) {
    val dsTable: DSTable? = getData(DS_TABLE_DATA_KEY)
    val grid = getData(DatabaseDataKeys.DATA_GRID_KEY)
    presentation.isEnabledAndVisible = dsTable != null && grid.getOuterFileEditor() !is DSTableFileEditor
  }

  override fun actionPerformed(e: AnActionEvent) {
    val dsTable: DSTable = e.getData(DS_TABLE_DATA_KEY) ?: return
    val project = e.project ?: return
    // Only a DSTableViewerImpl viewer can be opened. Any other viewer, or a missing table or
    // project, makes the action do nothing.
    val viewer = dsTable.getViewer() as? DSTableViewerImpl ?: return
    openInEditorTab(project, viewer)
  }
}
