package com.jetbrains.test.ide.tms.view

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.data.tasks.reloadTmsDataInBackgroundTask
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore

/**
 * Initiates automatic data reload for active TMS connections, once it is needed.
 * Automatically detects active TMS connections by listening to updates in [TmsViewPanelsListener].
 * For every new update on a panel associated with TMS connection data, schedules a TMS data reload for this connection.
 */
internal class TmsDataAutoLoader(
  val project: Project,
) : TmsViewPanelsListener, Disposable {

  /**
   * Holds the ids of connections whose reload task is running, from scheduling until the task's
   * completion callback. Ids are compared by identity, not equals().
   */
  private val activeRefreshTasks = ConcurrentCollectionFactory.createConcurrentIdentitySet<TmsConnectionId>()
  private val postponed = mutableListOf<TmsConnectionDescriptor>()
  private var projectIsReady = false
  private val messageBusConnection = project.messageBus.connect()

  init {
    messageBusConnection.subscribe(MultipleTmsView.updates, this)
  }

  override fun contentIsDisplayedFor(connectionDescriptor: TmsConnectionDescriptor, relatedProject: Project) {
    // Inactive connections, other projects' panels and connections whose data is already stored
    // never trigger a reload.
    if (!TmsSettingsStore.getInstance().isActive(connectionDescriptor)) return // connection is inactive
    if (relatedProject != project) return
    if (TmsDataStorage.instance.contains(connectionDescriptor.id)) return // already loaded
    // Before loadPostponed() runs, requests are queued instead of started.
    when(projectIsReady) {
      true -> reloadNow(connectionDescriptor)
      false -> postpone(connectionDescriptor)
    }
  }

  /**
   * Request to load TMS data for TMS connections we have postponed due to project not being ready.
   * Must be called only once, just after the project is ready for data load.
   */
  fun loadPostponed() {
    // A second call fails here when assertions are enabled; otherwise postponed is already empty.
    assert(!projectIsReady) { "Failed to start reloading TMS data for postponed projects. Data is already reloaded." }
    projectIsReady = true
    postponed.forEach { connectionSettings -> reloadNow(connectionSettings) }
    postponed.clear()
  }

  private fun reloadNow(connection: TmsConnectionDescriptor) {
    // add() returns false while a task for this id is running, so repeated panel updates start at
    // most one task.
    if (activeRefreshTasks.add(connection.id)) { // prevents duplicate tasks for one connection
      reloadTmsDataInBackgroundTask(
        project = project,
        connection = TmsSettingsStore.getInstance().getConnectionSettings(connection)
                     ?: error("TMS connection settings not found: $connection"),
      ) {
        // Freeing the id lets a later display of this connection schedule a new reload.
        activeRefreshTasks.remove(connection.id)
      }
    }
  }

  private fun postpone(connectionSettings: TmsConnectionDescriptor) {
    postponed.add(connectionSettings)
  }

  /**
   * Removes listeners etc.
   */
  override fun dispose() {
    Disposer.dispose(messageBusConnection)
  }
}
