/*
 * Project service that keeps one tab content per DataId, each wrapping a data table placed into
 * the caller's panel. Content is created lazily by showExpression or updateData, both of which
 * defer to the event thread through invokeLater. Each cached content is paired with its
 * DSPanelInfo so that removal can detach the component from the right panel. Removing or disposing
 * drops the id's data from DSTableDataManager and disposes the content, and with it the table.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.content.Content
import org.jetbrains.annotations.NonNls
import org.jetbrains.plugins.notebooks.tables.DSTableDataException
import org.jetbrains.plugins.notebooks.tables.DSTableDataManager
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType
import org.jetbrains.plugins.notebooks.visualization.outputs.OUTPUT_LISTENER
import java.awt.BorderLayout
import java.util.concurrent.ConcurrentHashMap
import javax.swing.BorderFactory
import javax.swing.JPanel
import javax.swing.JTextArea

class DSTableContentManager(private val project: Project) : Disposable {
  /**
   * Each value pairs a content with the DSPanelInfo whose mainPanel holds its component, which
   * removeTableContent needs.
   */
  private var contents = ConcurrentHashMap<DataId, Pair<Content, DSPanelInfo>>()

  private fun initContent(dataId: DataId, title: @NlsContexts.TabTitle String, panelInfo: DSPanelInfo?, dataType: DSTableDataType?): Content {
    // Hierarchical display needs both the registry flag and an EXTERNAL data type, so the null
    // dataType passed by showExpression disables it.
    val isHierarchicalSupported = Registry.`is`("grid.tables.hierarchical.enabled", false)
      && dataType == DSTableDataType.EXTERNAL
    val table = getDSTableProvider().createTable(project, dataId, panelInfo, isHierarchicalSupported)
    val content = createContent(title, table.getComponent(), table.getDisposable())
    // Stored on the content so that code holding only the Content can reach the table.
    content.putUserData(DS_TABLE_KEY, table)
    // Lets actions get this table through DS_TABLE_DATA_KEY from the grid's data context; every
    // other key yields null.
    table.addDataProvider(DataProvider { id ->
      if (DS_TABLE_DATA_KEY.`is`(id)) table else null
    })
    return content
  }

  /**
   * Returns the cached content or builds a new one. Building needs a non-null panelInfo; when it
   * is null, as from showExpression for an unseen id, a DSTableDataException is thrown and nothing
   * is cached.
   */
  private fun getContent(dataId: DataId, commandText: @NlsContexts.TabTitle String, panelInfo: DSPanelInfo?, dataType: DSTableDataType?) =
    contents[dataId]?.first ?: run {
      val content = initContent(dataId, commandText, panelInfo, dataType)
      val mainPanel = panelInfo?.mainPanel ?: throw DSTableDataException("The main panel for the new content is null")
      // In headless mode the component is not attached to the panel, but the content is still
      // cached.
      if (!ApplicationManager.getApplication().isHeadlessEnvironment) mainPanel.add(content.component)
      // The !! cannot fail because the elvis above has already thrown on a null panelInfo.
      contents[dataId] = content to panelInfo!!
      content
    }

  fun showExpression(dataId: DataId, commandText: @NlsSafe String) {
    // Any exception from getContent is raised here on the event thread, not to the caller.
    ApplicationManager.getApplication().invokeLater {
      val content = getContent(dataId, commandText, null, null)
      val table = content.getUserData(DS_TABLE_KEY)
      table?.showExpression(commandText)
    }
  }

  /**
   * Shows the message in a read-only, transparent, scrollable text area on the editor background.
   * It creates no content, so removeTableContent does not remove it.
   */
  fun showErrorMessage(panelInfo: DSPanelInfo, @NonNls message: String) {
    val panel = JPanel(BorderLayout())
    panel.background = EditorColorsManager.getInstance().globalScheme.defaultBackground
    val textArea = JTextArea(message)
    textArea.isOpaque = false
    textArea.isEditable = false
    textArea.font = EditorColorsManager.getInstance().globalScheme.getFont(EditorFontType.PLAIN)
    panel.add(textArea, BorderLayout.WEST)

    val scrollPanel = JBScrollPane(panel)
    scrollPanel.border = BorderFactory.createEmptyBorder()
    panelInfo.mainPanel.add(scrollPanel)
  }

  fun updateData(dataId: DataId, commandText: @NlsSafe String, viewer: DSTableViewer,
                 panelInfo: DSPanelInfo, dataType: DSTableDataType?) {
    ApplicationManager.getApplication().invokeLater {
      val content: Content = getContent(dataId, commandText, panelInfo, dataType)
      // The content is handed to the viewer's registerDisposable before the table receives the
      // viewer.
      viewer.registerDisposable(content)
      content.getUserData(DS_TABLE_KEY)?.updateData(commandText, viewer)
      // After new data, listeners on OUTPUT_LISTENER are told the editor's output size was
      // updated; this is skipped when panelInfo has no editor.
      panelInfo.editor?.let { editor ->
        ApplicationManager.getApplication().messageBus.syncPublisher(OUTPUT_LISTENER)
          .outputSizeUpdated(editor, null)
      }
    }
  }

  /**
   * Detaches the table from its panel and drops its data and content. Returns the panel info it
   * was shown in, or null when no content exists for the id.
   */
  fun removeTableContent(dataId: DataId): DSPanelInfo? {
    // Destructuring a pair of nulls lets the unknown-id case share one path.
    val (content, panelInfo) = contents[dataId] ?: (null to null)
    if (content != null && panelInfo != null) {
      panelInfo.mainPanel.remove(content.component)
      contentRemoved(dataId)
    }
    return panelInfo
  }

  fun contentRemoved(dataId: DataId) {
    // Data is removed even when no content is cached for the id; only disposal is skipped by the
    // early return.
    DSTableDataManager.getInstance(project).removeData(dataId)
    val tableContent = contents.remove(dataId) ?: return
    // Disposing the content also disposes the table that createContent registered under it.
    Disposer.dispose(tableContent.first)
  }

  fun adjustTableDimensions(dataId: DataId) {
    // Must run on the event thread. Unknown ids and contents without a table are ignored.
    ApplicationManager.getApplication().assertIsDispatchThread()
    val cachedData: Pair<Content, DSPanelInfo> = contents[dataId] ?: return
    val content = cachedData.first
    val dsTable = content.getUserData(DS_TABLE_KEY)
    if (dsTable != null) {
      dsTable.adjustTableDimensions()
    }
  }

  override fun dispose() {
    // Removing entries while iterating the concurrent map's live key view does not throw. The map
    // is then replaced with an empty one.
    for (dataId in contents.keys()) {
      contentRemoved(dataId)
    }
    contents = ConcurrentHashMap()
  }

  companion object {
    /**
     * Looked up as a project-level service, giving one manager per project.
     */
    fun getInstance(project: Project): DSTableContentManager = project.getService(DSTableContentManager::class.java)
  }
}
