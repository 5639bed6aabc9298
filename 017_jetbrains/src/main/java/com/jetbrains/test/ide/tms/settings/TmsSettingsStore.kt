/*
 * Keeps the application's TMS connection settings, persisted in tms.xml and excluded from roaming.
 * The platform reads and restores them through getState and loadState. update, called from the
 * settings page's apply, cleans up connections whose ids disappeared and handles credentials of
 * the new ones. It then bumps the modification counter, swaps in the new settings and publishes
 * active and deactivated connections on the settingsUpdates topic.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.util.ModificationTracker
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic

import java.util.concurrent.atomic.AtomicLong

import org.jetbrains.annotations.ApiStatus

@State(name = "TmsSettingsStore", storages = [Storage("tms.xml", roamingType = RoamingType.DISABLED)], reportStatistic = false)
@ApiStatus.Experimental
class TmsSettingsStore : PersistentStateComponent<TmsSettings>, ModificationTracker, Disposable {

  /**
   * Starts as the shared empty instance until loadState or update replaces it.
   */
  private var current = TmsSettings.empty
  /**
   * Only update increments it; loadState does not.
   */
  private val modificationCount = AtomicLong()
  private val messageBus: MessageBus

  init {
    messageBus = ApplicationManager.getApplication().messageBus
  }

  override fun getState(): TmsSettings = current

  override fun loadState(state: TmsSettings) {
    for (connection in state.connections.values) {
      connection.resetIsChanged()
    }
    current = state
  }

  override fun getModificationCount(): Long = modificationCount.get()

  override fun dispose() = Unit

  fun update(newSettings: TmsSettings) {
    // Ids present before but absent now, for example {a, b} minus {a} gives {b}.
    val removed = current.connections.keys - newSettings.connections.keys

    for (removedConnectionId in removed) {
      // Clears credentials, drops view filters and marks the old object inactive, so code that
      // still holds it sees it as off.
      removedConnectionId.clearCredentials()
      service<TmsViewSettingsStore>().removeFilters(removedConnectionId)
      current.connections[removedConnectionId]?.isActive = false
    }

    modificationCount.incrementAndGet()
    for (connection in newSettings.connections.values) {
      connection.saveCredentialsIfRequiredAndClear()
      connection.resetIsChanged()
    }
    current = newSettings

    // Reports inactive ids of the new settings plus removed ids. For example, old {a, b} and new
    // {a inactive} give deactivated [a, b].
    notify(current.activeConnectionSettings(), current.inactiveConnectionIds() + removed)
  }

  fun isActive(tmsConnectionDescriptor: TmsConnectionDescriptor): Boolean =
    current.connections[tmsConnectionDescriptor.id.connectionId]?.isActive ?: false

  fun getConnectionSettings(tmsConnectionDescriptor: TmsConnectionDescriptor): UnifiedTmsConnectionSettings? =
    current.connections[tmsConnectionDescriptor.id.connectionId]

  private fun notify(
    activeConnections: List<UnifiedTmsConnectionSettings> = current.activeConnectionSettings(),
    deactivated: List<String> = current.inactiveConnectionIds()
  ) {
    // syncPublisher calls each subscribed listener on the calling thread before returning.
    messageBus.syncPublisher(settingsUpdates).settingsUpdated(activeConnections, deactivated)
  }

  companion object {
    val settingsUpdates = Topic("TMS settings changed", TmsSettingsUpdatesListener::class.java)

    fun getInstance(): TmsSettingsStore = service()
  }
}
