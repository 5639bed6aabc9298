/*
 * Builds the TMS settings page and keeps a working copy of the connections that the page edits.
 * reset copies the given settings into that list and rebuilds the view. Local services appear as
 * checkboxes and remote ones as table rows. Selecting a row opens an editor for that connection in
 * a card panel below the table. apply hands the list to the store, which turns it into a new
 * TmsSettings and gives blank ids a value. Local checkboxes exist only after getComponent has run,
 * so a reset before then shows no local state.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.ui.table.JBTable
import com.jetbrains.test.ide.tms.data.TmsIntegrationServiceFactory
import com.jetbrains.test.ide.tms.data.TmsIntegrationServices
import com.jetbrains.test.ide.tms.data.isLocal
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.options.ConfigurableUi
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.roots.ui.configuration.actions.IconWithTextAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.ui.JBCardLayout
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.CCFlags
import com.intellij.ui.layout.panel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.jetbrains.test.ide.TmsBundle
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ListSelectionModel
import javax.swing.ScrollPaneConstants

private fun getLocalTmsFactoriesProvided(): List<TmsIntegrationServiceFactory> = TmsIntegrationServices.getAll().values.filter { it.isLocal() }

private fun getRemoteTmsFactoriesProvided(): List<TmsIntegrationServiceFactory> = TmsIntegrationServices.getAll().values.filter { !it.isLocal() }

/**
 * Looks up the factory by serviceId and returns null when none is registered. resetView then
 * leaves that connection out of the view, but it stays in the working list and is kept by apply.
 */
internal fun getFactory(settings: UnifiedTmsConnectionSettings): TmsIntegrationServiceFactory? = TmsIntegrationServices.getAll()[settings.serviceId]

/**
 * The id is left at its default; the TmsSettings list constructor gives it an id on apply if it is
 * blank.
 */
private fun createActiveUnifiedSettings(factory: TmsIntegrationServiceFactory): UnifiedTmsConnectionSettings = UnifiedTmsConnectionSettings().apply {
  serviceId = factory.id
  isActive = true
}

/**
 * Works on a detached copy, so edits in the page do not reach the store's objects before apply.
 */
private fun UnifiedTmsConnectionSettings.copy(): UnifiedTmsConnectionSettings = UnifiedTmsConnectionSettings().apply {
  id = this@copy.id
  serviceId = this@copy.serviceId
  url = this@copy.url
  projectName = this@copy.projectName
  projectId = this@copy.projectId
  isActive = this@copy.isActive
  credentialsToSave = this@copy.credentialsToSave
  resetIsChanged()
}

/**
 * Checks that rows exist because JTable.setRowSelectionInterval throws on an index outside the
 * table.
 */
private fun JBTable.selectFirstRow() {
  if (0 < model.rowCount) setRowSelectionInterval(0, 0)
}

private fun JBTable.selectLastRow() {
  if (0 < model.rowCount) {
    val lastRowIndex = model.rowCount - 1
    setRowSelectionInterval(lastRowIndex, lastRowIndex)
  }
}

class TmsSettingsConfigurableView internal constructor(private val store: TmsSettingsStore) : ConfigurableUi<TmsSettings> {
  companion object {
    /**
     * Matches the position of ConnectionSettingsIsActiveColumn in remoteSettingsViewModel.
     */
    private const val IS_ACTIVE_COLUMN_INDEX = 0
  }

  /**
   * Holds local and remote connections together. Checkboxes, the add and remove actions and the
   * remote editor all change this list.
   */
  private val currentConnectionsSettings = mutableListOf<UnifiedTmsConnectionSettings>()
  /**
   * Keyed by factory id and filled only by getComponent.
   */
  internal val localSettingsCheckBoxes = mutableMapOf<String, JBCheckBox>()
  private val remoteSettingsViewModel = ListTableModel<UnifiedTmsConnectionSettings>(
    ConnectionSettingsIsActiveColumn(),
    ConnectionSettingsUrlColumn(),
    ConnectionSettingsServiceNameColumn(),
    ConnectionSettingsProjectNameColumn()
  )
  private val remoteSettingsTable = TableView(remoteSettingsViewModel)
  /**
   * At most one editor is open at a time, and it is disposed before it is replaced.
   */
  private var currentRemoteEditor: RemoteTmsSettingsEditor? = null
  internal val currentRemoteEditorPanel: JPanel = JPanel(JBCardLayout())

  init {
    configureRemoteSettingTable()
  }

  override fun reset(settings: TmsSettings) {
    currentConnectionsSettings.clear()
    settings.connections.values.forEach { currentConnectionsSettings.add(it.copy()) }
    resetView()
  }

  /**
   * Reports no change only when all of these hold: the sizes match, each pair of connections at
   * the same position is equal, no connection has credentials waiting to be saved, and none is
   * marked as explicitly changed. Pairing by position works because reset fills the list in the
   * map's iteration order.
   */
  override fun isModified(settings: TmsSettings): Boolean {
    val existingConnections = settings.connections.values
    return !(currentConnectionsSettings.size == existingConnections.size && !existingConnections.mapIndexed { i, tmsConnectionSettingsBase ->
      currentConnectionsSettings[i] != tmsConnectionSettingsBase
    }.any { it } && !currentConnectionsSettings.any { it.credentialsToSave != null } && currentConnectionsSettings.none { it.isExplicitlyChanged })
  }

  /**
   * Passes a new list, but the connection objects in it are the same ones the view edits.
   */
  override fun apply(settings: TmsSettings) {
    store.update(TmsSettings(currentConnectionsSettings.toList()))
  }

  override fun getComponent(): JScrollPane {
    return panel {
      titledRow(TmsBundle.message("tms.settings.local.tms.label")) {
        getLocalTmsFactoriesProvided().forEach { factory -> row {
          // Each checkbox starts unchecked, and resetView sets it from the matching connection.
          // Checking it activates or adds a connection; unchecking it removes that service's
          // entries.
          checkBox(factory.name, false, factory.description).applyToComponent {
            addActionListener {
              when (isSelected) {
                true -> enableLocalConnection(factory)
                false -> disableLocalConnection(factory)
              }
            }
          }.let { localSettingsCheckBoxes[factory.id] = it.component }
        } }
      }
      titledRow(TmsBundle.message("tms.settings.remote.tms.label")) {
        // Keeps the table at least 125 scaled pixels tall, and the editor panel below it grows
        // with the page.
        row { buildSettingsTableDecorator().createPanel().also { it.minimumSize = JBUI.size(-1, 125) }(CCFlags.grow) }
        row { currentRemoteEditorPanel(CCFlags.grow) }
      }
    }.let {
      ScrollPaneFactory.createScrollPane(it, true).also { scrollPane ->
        scrollPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
      }
    }
  }

  private fun configureRemoteSettingTable() {
    TableUtil.setupCheckboxColumn(remoteSettingsTable, IS_ACTIVE_COLUMN_INDEX)
    remoteSettingsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
    remoteSettingsTable.setShowGrid(false)
    TableSpeedSearch(remoteSettingsTable)
    // Opens an editor for each new selection. When the selection is cleared, getSelectedRemoteItem
    // returns null and nothing happens.
    remoteSettingsTable.selectionModel.addListSelectionListener { getSelectedRemoteItem()?.run { openRemoteEditor(this) } }
  }

  internal fun buildSettingsTableDecorator(): ToolbarDecorator {
    // Builds one add action per remote factory; the add button lists them in a popup with speed
    // search.
    val createRemoteTmsActions = getRemoteTmsFactoriesProvided().map { factory ->
      object : IconWithTextAction(factory.name, TmsBundle.message("tms.connection.add.description", factory.name), factory.icon), DumbAware {
        override fun actionPerformed(e: AnActionEvent) {
          addRemoteConnectionSettings(factory)
        }
      }
    }
    return ToolbarDecorator.createDecorator(remoteSettingsTable)
      .setAddAction { actionButton ->
        val group = DefaultActionGroup()
        group.addAll(createRemoteTmsActions)
        JBPopupFactory.getInstance().createActionGroupPopup(TmsBundle.message("tms.settings.remote.add.popup.header"),
                                                            group,
                                                            DataManager.getInstance().getDataContext(actionButton.contextComponent),
                                                            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                                                            true)
          .show(actionButton.preferredPopupPoint)
    }
      .setRemoveAction { removeSelectedRemoteConnectionSettings() }
      .disableUpDownActions()
  }

  /**
   * Rebuilds the view from currentConnectionsSettings.
   */
  private fun resetView() {
    clearCurrentRemoteEditor()
    var len = remoteSettingsViewModel.rowCount
    // Removes rows from last to first so the remaining indices stay valid while deleting.
    while (--len >= 0) {
      remoteSettingsViewModel.removeRow(len)
    }
    for (connection in currentConnectionsSettings) {
      val factory = getFactory(connection)
      if (factory != null) {
        if (factory.isLocal()) {
          // Skips local connections whose checkbox has not been created yet.
          val box = localSettingsCheckBoxes[factory.id] ?: continue
          box.isSelected = connection.isActive
        }
        else if (!factory.isLocal()) {
          remoteSettingsViewModel.addRow(connection)
        }
      }
    }
    // Selecting the first row fires the selection listener, which opens that row's editor.
    remoteSettingsTable.selectFirstRow()
  }

  internal fun enableLocalConnection(factory : TmsIntegrationServiceFactory) {
    assert(factory.isLocal())
    val settings = currentConnectionsSettings.firstOrNull { it.serviceId == factory.id }
    if (settings != null) {
      val connection = settings
      // Expects at most one entry per local service, since only this method and
      // disableLocalConnection touch local entries.
      assert(currentConnectionsSettings.filter { it.serviceId == factory.id }.size == 1)
      connection.isActive = true
    } else {
      currentConnectionsSettings.add(createActiveUnifiedSettings(factory))
    }
  }

  internal fun disableLocalConnection(factory : TmsIntegrationServiceFactory) {
    assert(factory.isLocal())
    // Removes every entry for the service instead of marking it inactive. On apply, store.update
    // treats its id as removed, clears its credentials and drops its filters.
    currentConnectionsSettings.removeIf { it.serviceId == factory.id }
  }


  private fun addRemoteConnectionSettings(factory: TmsIntegrationServiceFactory) {
    assert(!factory.isLocal())
    val settings = createActiveUnifiedSettings(factory)
    currentConnectionsSettings += settings
    remoteSettingsViewModel.addRow(settings)
    // Selecting the new last row opens the editor for the added connection.
    remoteSettingsTable.selectLastRow()
  }

  private fun removeSelectedRemoteConnectionSettings() {
    getSelectedRemoteItem()?.let {
      // Takes the row index before removal, then removes the same item from the working list.
      remoteSettingsViewModel.removeRow(remoteSettingsTable.selectedRow)
      currentConnectionsSettings.remove(it)
      // After a removal, selects the last remaining row. If the table is empty, nothing would
      // trigger the listener, so the editor is closed directly.
      if (remoteSettingsTable.model.rowCount > 0) {
        remoteSettingsTable.selectLastRow()
      }
      else {
        clearCurrentRemoteEditor()
      }
    }
  }

  private fun getSelectedRemoteItem(): UnifiedTmsConnectionSettings? {
    val row = remoteSettingsTable.selectedRow
    // selectedRow is -1 when nothing is selected, which maps to null.
    return if (row < 0) null else remoteSettingsViewModel.getItem(row)
  }

  private fun clearCurrentRemoteEditor() {
    currentRemoteEditor?.let {
      Disposer.dispose(it)
      currentRemoteEditor = null
    }
    currentRemoteEditorPanel.removeAll()
    // Revalidates so the emptied panel is laid out again.
    currentRemoteEditorPanel.revalidate()
  }

  private fun openRemoteEditor(connectionSettings: UnifiedTmsConnectionSettings) {
    clearCurrentRemoteEditor()
    // The editor gets the connection object itself. Its callback refreshes the selected row so the
    // table columns follow the edits.
    currentRemoteEditor = UnifiedRemoteTmsSettingsEditor(connectionSettings) {
      val selectedRow = remoteSettingsTable.selectedRow
      remoteSettingsViewModel.fireTableRowsUpdated(selectedRow, selectedRow)
    }
    currentRemoteEditorPanel.add(currentRemoteEditor!!.createComponent())
    currentRemoteEditorPanel.revalidate()
  }
}
