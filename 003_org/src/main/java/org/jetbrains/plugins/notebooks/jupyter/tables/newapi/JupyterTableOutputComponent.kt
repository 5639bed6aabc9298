/*
 * Swing panel that hosts the table output of one notebook cell and serves as the table's main
 * panel. addData resolves the project and backing file and drops any table registered earlier. It
 * then builds a tab name and registers the new table with DSTableDataManager on a pooled thread.
 * The DataId it gets back is used for dimension text and for removal. The disposed flag covers a
 * dispose that happens while that thread is still registering.
 */
package org.jetbrains.plugins.notebooks.jupyter.tables.newapi

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.jupyter.editor.outputs.JupyterTableOutputDataKey
import org.jetbrains.plugins.notebooks.jupyter.tables.JupyterTableCommandExecutor
import org.jetbrains.plugins.notebooks.jupyter.tables.getContentName
import org.jetbrains.plugins.notebooks.tables.DSTableDataManager
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSTableOutputData
import org.jetbrains.plugins.notebooks.tables.editor.DEFAULT_EDITOR_TAB_NAME
import org.jetbrains.plugins.notebooks.tables.panel.DSTableContentManager
import java.awt.BorderLayout
import java.awt.event.ContainerListener
import javax.swing.JPanel

class JupyterTableOutputComponent(val editor: EditorImpl) : JPanel(BorderLayout()), Disposable {
  
  /**
   * Written on the pooled thread in addData and read by getDimensionText, cleanCurrentData and
   * dispose.
   */
  private var dataId: DataId? = null
  var dataKey: JupyterTableOutputDataKey? = null
  private var disposed: Boolean = false
  /**
   * Set to false once addData gets past its early returns, and never set back to true.
   */
  var isEmpty: Boolean = true
  
  init {
    putClientProperty("AuxEditorComponent", true)
  }
  
  /**
   * Swing calls updateUI when the look and feel changes, which can reset opacity, so transparency
   * is set again each time.
   */
  override fun updateUI() {
    super.updateUI()
    isOpaque = false
  }
  
  /**
   * Project and file come from the editor parameter, while cleanCurrentData and getDimensionText
   * use the project of the editor property.
   */
  fun addData(editor: EditorImpl, newData: JupyterTableOutputDataKey, loadFullTable : Boolean, isLastComponent: Boolean, containerListener: ContainerListener) {
    val project: Project = editor.project ?: return
    val notebookFile = editor.virtualFile?.let { BackedNotebookVirtualFile.takeIfBacked(it) } ?: return
    dataKey = newData
    // Any earlier table is removed before the new one is registered, so the panel hosts at most
    // one registered table at a time.
    dataId?.let {
      cleanCurrentData()
    }
    
    // Falls back to the notebook cell at the interval's ordinal. A count of 7 for file nb.ipynb
    // gives the tab "nb: Out 7"; a null count leaves the default tab name after the prefix.
    val executionCount = newData.executionCount ?: notebookFile.notebook.cells[newData.interval.ordinal].executionCount
    val outName = if (executionCount != null) "Out " + executionCount else DEFAULT_EDITOR_TAB_NAME
    val editorTabName = notebookFile.nameWithoutExtension + ": " + outName
    isEmpty = false
    ApplicationManager.getApplication().executeOnPooledThread {
      // This panel becomes both main and outer component; isLastComponent decides whether
      // dimensions are supported on the outer component.
      val panelInfo = JupyterInlayPanelInfo(this, editor, newData.interval, isLastComponent)
      panelInfo.mainPanel.addContainerListener(containerListener)
      val commandExecutor = JupyterTableCommandExecutor(project, notebookFile, newData.cellPointer, editor)
      dataId = DSTableDataManager.getInstance(project).addNewTableData(project, commandExecutor,
                                                                       DSTableOutputData(executionCount?.getContentName(),
                                                                                         editorTabName,
                                                                                         newData.data,
                                                                                         newData.dataType), panelInfo, loadFullTable)
      // If dispose ran while registration was in progress, the id just stored would otherwise
      // never be removed.
      if (disposed) {
        cleanCurrentData()
      }
    }
  }
  
  fun getDimensionText(): String? {
    // Null when the editor has no project or no table has been registered yet.
    val project = editor.project ?: return null
    val dataId = dataId ?: return null
    return DSTableDataManager.getInstance(project).getDimensionText(dataId)
  }
  
  private fun cleanCurrentData() {
    // Content is removed only when the editor still has a project, but the id is cleared either
    // way.
    dataId?.let { editor.project?.let { project -> DSTableContentManager.getInstance(project).contentRemoved(it) } }
    dataId = null
  }
  
  override fun dispose() {
    // Cleans up first, then sets the flag that lets a pooled task still in progress remove its
    // table afterwards.
    cleanCurrentData()
    disposed = true
  }
}
