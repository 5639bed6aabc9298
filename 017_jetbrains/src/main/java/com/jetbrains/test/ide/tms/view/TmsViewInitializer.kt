/*
 * Sets up the TMS tool window for a project: it fixes the window's layout and creates a
 * MultipleTmsView to hold the content for each connection. It subscribes that view to the data,
 * import-status and settings topics on the project message bus. It then opens content for every
 * active connection, applies the saved filters and pushes in the data snapshots already in
 * storage. The message bus connection and the view share one disposable, so dispose ends both
 * together.
 */
package com.jetbrains.test.ide.tms.view

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowContentUiType
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.test.ide.tms.data.TmsDataController
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.data.TmsDataUpdateResult
import com.jetbrains.test.ide.tms.data.UpdateStrategy
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore
import com.jetbrains.test.ide.tms.settings.TmsViewSettingsStore
import com.jetbrains.test.ide.tms.settings.createDescriptor
import com.jetbrains.test.ide.tms.view.filtering.asTmsElementsFilters

class TmsViewInitializer(private val project: Project) : Disposable {
  private val disposeParent: Disposable = Disposer.newDisposable("TMS VIEW")
  /**
   * Bound to disposeParent, so every subscription made below ends when the initializer is
   * disposed.
   */
  private val messageBusConnection: MessageBusConnection = project.messageBus.connect(disposeParent)

  fun initToolWindow(toolWindow: ToolWindowEx) {
    toolWindow.also {
      it.setDefaultContentUiType(ToolWindowContentUiType.TABBED)
      it.setDefaultState(ToolWindowAnchor.RIGHT, null, null)
    }

    val tmsPanels = MultipleTmsView(project, toolWindow.contentManager).also {
      Disposer.register(this.disposeParent, it)

      // makes sure the auto loader service is created
      project.getService(TmsDataAutoLoader::class.java)
      messageBusConnection.subscribe(TmsDataStorage.importedDataUpdates, it)
      messageBusConnection.subscribe(TmsDataController.importStatusUpdates, it)
      messageBusConnection.subscribe(TmsSettingsStore.settingsUpdates, it)
      messageBusConnection.subscribe(TmsViewSettingsStore.settingsUpdates, it)
    }

    val tmsViewSettings = service<TmsViewSettingsStore>()

    for (tmsConnectionSettings in TmsSettingsStore.getInstance().state.activeConnectionSettings()) {
      val connectionDescriptor = tmsConnectionSettings.createDescriptor(project)

      tmsPanels.displayContentFor(connectionDescriptor)
      // A null result means no filters were saved for this connection, and then none are set;
      // filters are applied before the stored data below is pushed in.
      tmsViewSettings.getFilters(tmsConnectionSettings.id)?.let {
        tmsPanels.setFilters(connectionDescriptor, it.asTmsElementsFilters(project))
      }
    }

    TmsDataStorage.instance.availableData {
      // Stored data is replayed with the SMART strategy and a no-changes result.
      tmsPanels.update(it.connectionDescriptor, UpdateStrategy.SMART, TmsDataUpdateResult.noChanges, it.snapshot)
    }
  }

  override fun dispose() {
    Disposer.dispose(disposeParent)
  }
}
