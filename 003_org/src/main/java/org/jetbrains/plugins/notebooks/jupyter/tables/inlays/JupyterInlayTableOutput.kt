/*
 * Inlay output that shows pandas data frame tables and accepts only the "JUPYTER_TABLE" type.
 * addData takes the notebook file and an execution count from the editor. On a pooled thread it
 * registers a table with DSTableDataManager, which builds the view inside mainPanel. The returned
 * DataId is kept so dispose can remove that content. Registering with the parent disposable makes
 * dispose run when the parent is disposed.
 */
package org.jetbrains.plugins.notebooks.jupyter.tables.inlays

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.tables.JupyterTableCommandExecutor
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.JupyterInlayPanelInfo
import org.jetbrains.plugins.notebooks.jupyter.variables.findAnyCell
import org.jetbrains.plugins.notebooks.tables.DSTableDataManager
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSTableOutputData
import org.jetbrains.plugins.notebooks.tables.api.DSTableText
import org.jetbrains.plugins.notebooks.tables.editor.DEFAULT_EDITOR_TAB_NAME
import org.jetbrains.plugins.notebooks.tables.panel.DSTableContentManager
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType
import org.jetbrains.plugins.notebooks.visualization.r.inlays.components.InlayOutput
import java.awt.BorderLayout
import javax.swing.JPanel

class JupyterInlayTableOutput(parent: Disposable, editor: Editor, actions: () -> Unit) : InlayOutput(parent, editor, actions), Disposable {

  private val mainPanel = JPanel(BorderLayout())
  /**
   * Null until the pooled task in addData has registered the table; dispose only removes content
   * when it is set.
   */
  private var dataId: DataId? = null
  override val useDefaultSaveAction: Boolean = false
  override val isFullWidth: Boolean = false

  init {
    Disposer.register(parent, this)
    // Sets the panel as the toolbar pane's data component, so the table shown in mainPanel is what
    // the inlay displays.
    toolbarPane.dataComponent = mainPanel
    mainPanel.putClientProperty("AuxEditorComponent", true)
  }

  override fun clear() {}

  fun addData(data: String, type: String) {
    // Quietly does nothing when the editor is not an EditorImpl or its file is not a backed
    // notebook. The type argument is not used.
    val editor = editor as? EditorImpl ?: return
    val notebookFile = BackedNotebookVirtualFile.takeIfBacked(editor.virtualFile) ?: return

    // Read on the calling thread before the pooled task starts; a count of 5 names the table
    // "Out[5]".
    val executionCount = findAnyCell(notebookFile, project).getExecutionCount()

    ApplicationManager.getApplication().executeOnPooledThread {
      // No editor or interval is given, so this panel info never enables the inner scrollbar.
      val panelInfo = JupyterInlayPanelInfo(mainPanel, null, null, false)
      val dataKey = DSTableOutputData(
        name = "Out[$executionCount]",
        editorTabName = DEFAULT_EDITOR_TAB_NAME,
        commandText = DSTableText(data, data),
        dataType = DSTableDataType.PANDAS_DATA_FRAME,
      )
      // No cell pointer, so restoring output without truncated data does nothing for this table.
      val commandExecutor = JupyterTableCommandExecutor(project, notebookFile, null, editor)
      dataId = DSTableDataManager.getInstance(project).addNewTableData(project, commandExecutor, dataKey, panelInfo, false)
    }
  }

  override fun scrollToTop() {}

  override fun getCollapsedDescription(): String {
    return "Jupyter DataFrame"
  }

  override fun saveAs() {}

  override fun acceptType(type: String): Boolean {
    return type == "JUPYTER_TABLE"
  }

  override fun dispose() {
    // Removes content only when registration has already stored an id, then clears it so a second
    // dispose does nothing.
    dataId?.let { DSTableContentManager.getInstance(project).contentRemoved(it) }
    dataId = null
  }
}
