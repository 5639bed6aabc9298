/*
 * Shows a table as an editor tab for a DSTableVirtualFile. On construction it registers the file's
 * output data with DSTableDataManager on a pooled thread and keeps the returned id. It then
 * listens on the file's command executor: each frame change removes the previous content and
 * registers the data again, and a stopped session closes the tab. Every write of the id happens
 * inside synchronized(this), so loading and dispose never interleave their updates.
 */
package org.jetbrains.plugins.notebooks.tables.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.UserDataHolderBase
import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.plugins.notebooks.tables.DSTableBundle
import org.jetbrains.plugins.notebooks.tables.DSTableDataManager
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo
import org.jetbrains.plugins.notebooks.tables.api.DSSessionListener
import org.jetbrains.plugins.notebooks.tables.panel.DSTableContentManager
import org.jetbrains.plugins.notebooks.tables.panel.PrepareForOuterScrollPane
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

class DSTableFileEditor(private val project: Project, file: DSTableVirtualFile) : UserDataHolderBase(), FileEditor {
  private val tableVirtualFile: DSTableVirtualFile = file
  private val tablePanel = SimpleToolWindowPanel(true)
  private val propertyChangeSupport = PropertyChangeSupport(this)
  /**
   * Id of the currently registered table data; null before the first load and after dispose,
   * replaced on each frame change.
   */
  private var dataId: DataId? = null
  private var sessionListener: DSSessionListener? = null

  init {
    // Table data is loaded off the EDT
    ApplicationManager.getApplication().executeOnPooledThread {
      showData()
      // The listener is added only after the first load returns, so a frame change during that
      // load is not observed.
      initSessionListener(project)
    }
  }

  private fun showData() {
    val panelInfo = DSTableEditorPanelInfo(
      tablePanel,
      null,
      null,
      false,
      null,
      insideNotebook = false,
      scrollPastLastLine = true,
      showBorder = false)
    // mainPanel is tablePanel itself, so the listener applies to the tab's root panel.
    panelInfo.mainPanel.addContainerListener(PrepareForOuterScrollPane)

    // Removing the old id and storing the new one form a single step, so a concurrent frame change
    // or dispose cannot see or remove a half-replaced id.
    synchronized(this) {
      disposePreviousDataId()

      // Both DSTableVirtualFile constructors set outputData, which the non-null assertion relies
      // on.
      dataId = DSTableDataManager.getInstance(project).addNewTableData(
        project,
        tableVirtualFile.commandExecutor,
        tableVirtualFile.outputData!!,
        panelInfo,
        tableVirtualFile.loadFullTable)
    }
  }

  /**
   * Does nothing on the first load, when dataId is still null; dataId itself is left for the
   * caller to overwrite.
   */
  private fun disposePreviousDataId() {
    dataId?.let {
      DSTableContentManager.getInstance(project).contentRemoved(it)
      tablePanel.removeAll()
    }
  }

  /**
   * Plain holder for the panel settings; isInnerComponentScrollbarEnabled reports false for any
   * height.
   */
  class DSTableEditorPanelInfo constructor(
    override val mainPanel: JPanel,
    override val editor: Editor?,
    override val interval: NotebookCellLines.Interval?,
    override val dimensionsOnOuterComponentSupported: Boolean,
    override val outerComponent: JComponent?,
    override val isInlay: Boolean = false,
    override val insideNotebook: Boolean = true,
    override val scrollPastLastLine: Boolean = false,
    override val showBorder: Boolean = true
  ) : DSPanelInfo {
    override fun isInnerComponentScrollbarEnabled(additionalHeight: Int): Boolean = false
  }

  private fun initSessionListener(project: Project) {
    val listener = object : DSSessionListener {
      override fun frameChanged() {
        showData()
      }

      override fun sessionStopped() {
        // Closing is posted to the UI thread with invokeLater, since the session callback may
        // arrive on another thread.
        ApplicationManager.getApplication().invokeLater {
          FileEditorManager.getInstance(project).closeFile(tableVirtualFile)
        }
      }
    }
    sessionListener = listener
    // With no executor, no listener is added, so the tab neither refreshes on frame changes nor
    // closes when a session ends.
    tableVirtualFile.commandExecutor?.addSessionListener(listener)
  }

  override fun getFile() = tableVirtualFile
  override fun getComponent(): JComponent = tablePanel
  override fun getPreferredFocusedComponent(): JComponent = tablePanel
  override fun getName(): String = DSTableBundle.getMessage("ds.table.editor.type.name")
  /**
   * No state is restored, and the tab always reports itself unmodified and valid.
   */
  override fun setState(state: FileEditorState) {}
  override fun isModified() = false
  override fun isValid() = true
  override fun addPropertyChangeListener(listener: PropertyChangeListener) = propertyChangeSupport.addPropertyChangeListener(listener)
  override fun removePropertyChangeListener(listener: PropertyChangeListener) = propertyChangeSupport.removePropertyChangeListener(listener)

  override fun dispose() {
    synchronized(this) {
      if (dataId != null) {
        DSTableContentManager.getInstance(project).contentRemoved(dataId!!)
      }
      dataId = null
      // Removing the listener stops further frameChanged and sessionStopped callbacks after
      // disposal.
      sessionListener?.let { tableVirtualFile.commandExecutor?.removeSessionListener(it) }
    }
  }
}
