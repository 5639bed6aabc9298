package com.jetbrains.test.ide.tms.view

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.ui.content.ContentManager
import com.intellij.util.messages.Topic
import com.jetbrains.integrations.core.TmsElement
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.test.ide.tms.data.TmsDataSnapshot
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.data.TmsDataUpdateResult
import com.jetbrains.test.ide.tms.data.TmsImportStatusListener
import com.jetbrains.test.ide.tms.data.TmsImportedDataUpdatesListener
import com.jetbrains.test.ide.tms.data.UpdateStrategy
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.settings.TmsConnectionFilters
import com.jetbrains.test.ide.tms.settings.TmsSettingsUpdatesListener
import com.jetbrains.test.ide.tms.settings.TmsViewSettingsUpdatesListener
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings
import com.jetbrains.test.ide.tms.settings.createDescriptor
import com.jetbrains.test.ide.tms.view.filtering.TmsElementsFilter
import com.jetbrains.test.ide.tms.view.filtering.asTmsElementsFilters
import com.jetbrains.test.ide.tms.view.model.TmsTreeStructure
import com.jetbrains.test.ide.tms.view.model.TmsViewDataProvider

/**
 * The connection of the empty view shown while no connection is set up; no settings hold it, so actions on a
 * connection (reload, filters) are off in that view.
 */
internal val defaultConnection: UnifiedTmsConnectionSettings = UnifiedTmsConnectionSettings().apply {
  id = "default"
  isActive = false
}

/**
 * The tabs of the TMS tool window: one [TmsView] per connection of this project, or one empty view asking for a
 * connection while there is none. Data updates, import status and settings changes go to the tab of their connection.
 */
class MultipleTmsView(
  private val project: Project,
  private val contentManager: ContentManager,
) : TmsImportedDataUpdatesListener, TmsImportStatusListener, TmsSettingsUpdatesListener, TmsViewSettingsUpdatesListener,
    Disposable {

  companion object {
    /**
     * Published on the application bus each time a tab shows content for a connection.
     */
    val updates = Topic("TMS view panels updates", TmsViewPanelsListener::class.java)
  }

  private class ConnectionTab(val descriptor: TmsConnectionDescriptor, val view: TmsView, val content: Content)

  private val tabs = LinkedHashMap<TmsConnectionId, ConnectionTab>()
  private var emptyTab: Content? = null

  init {
    showEmptyViewIfNoTabs()
  }

  /**
   * Adds the tab of the connection if it has none yet, and tells [updates] that the connection's content is shown.
   */
  fun displayContentFor(connectionDescriptor: TmsConnectionDescriptor) {
    if (!connectionDescriptor.id.validForProject(project)) return
    if (!tabs.containsKey(connectionDescriptor.id)) {
      val view = TmsView(project, TmsViewDataProvider(project, connectionDescriptor, TmsTreeStructure(project)), false)
      Disposer.register(this, view)
      val content = ContentFactory.SERVICE.getInstance().createContent(view.contentPanel, connectionDescriptor.projectName, false)
      content.isCloseable = false
      tabs[connectionDescriptor.id] = ConnectionTab(connectionDescriptor, view, content)
      removeEmptyView()
      contentManager.addContent(content)
    }
    ApplicationManager.getApplication().messageBus.syncPublisher(updates).contentIsDisplayedFor(connectionDescriptor, project)
  }

  fun setFilters(connectionDescriptor: TmsConnectionDescriptor, filters: List<TmsElementsFilter>) {
    tabs[connectionDescriptor.id]?.view?.setFilters(filters)
  }

  override fun update(
    connectionDescriptor: TmsConnectionDescriptor,
    strategy: UpdateStrategy,
    dataUpdateResult: TmsDataUpdateResult,
    snapshot: TmsDataSnapshot,
  ) {
    val tab = tabs[connectionDescriptor.id] ?: return
    tab.view.refresh(snapshot, strategy)
    tab.view.invalidate()
  }

  override fun importStartedFor(project: Project, connectionDescriptor: TmsConnectionDescriptor, specificElement: TmsElement?) {
    // an import of one element (a run reloaded in its editor) leaves the tree as it is
    if (project != this.project || specificElement != null) return
    tabs[connectionDescriptor.id]?.view?.startLoading()
  }

  override fun importCompletedFor(project: Project, connectionDescriptor: TmsConnectionDescriptor, specificElement: TmsElement?) {
    if (project != this.project || specificElement != null) return
    tabs[connectionDescriptor.id]?.view?.stopLoading()
  }

  override fun settingsUpdated(activeConnectionSettings: List<UnifiedTmsConnectionSettings>, deactivatedConnectionIds: List<String>) {
    val deactivated = deactivatedConnectionIds.toSet()
    tabs.values.filter { it.descriptor.id.connectionId in deactivated }.forEach(::removeTab)
    for (settings in activeConnectionSettings) {
      val descriptor = settings.createDescriptor(project)
      val tab = tabs[descriptor.id]
      // a connection whose project or name changed gets a new tab
      if (tab != null && tab.descriptor != descriptor) removeTab(tab)
      displayContentFor(descriptor)
    }
    showEmptyViewIfNoTabs()
  }

  override fun settingsUpdated(connectionId: String, updatedFilters: TmsConnectionFilters?) {
    for (tab in tabs.values.filter { it.descriptor.id.connectionId == connectionId }) {
      tab.view.setFilters(updatedFilters?.asTmsElementsFilters(project) ?: emptyList())
      TmsDataStorage.instance.get(tab.descriptor.id)?.let { index ->
        tab.view.refresh(index.snapshot, UpdateStrategy.MANDATORY)
        tab.view.invalidate()
      }
    }
  }

  private fun removeTab(tab: ConnectionTab) {
    tabs.remove(tab.descriptor.id)
    contentManager.removeContent(tab.content, true)
    Disposer.dispose(tab.view)
  }

  private fun showEmptyViewIfNoTabs() {
    if (tabs.isNotEmpty() || emptyTab != null) return
    val view = TmsView(project, TmsViewDataProvider(project, emptyDescriptor(), TmsTreeStructure(project)), true)
    Disposer.register(this, view)
    emptyTab = ContentFactory.SERVICE.getInstance().createContent(view.contentPanel, TmsBundle.message("status.text.add.tms.connection"), false).also {
      it.isCloseable = false
      it.setDisposer(view)
      contentManager.addContent(it)
    }
  }

  private fun removeEmptyView() {
    val content = emptyTab ?: return
    emptyTab = null
    contentManager.removeContent(content, true)
  }

  private fun emptyDescriptor() =
    TmsConnectionDescriptor(TmsConnectionId.appLevel(defaultConnection.id), defaultConnection.serviceId, null, project.name)

  override fun dispose() {
    tabs.clear()
    emptyTab = null
  }
}
