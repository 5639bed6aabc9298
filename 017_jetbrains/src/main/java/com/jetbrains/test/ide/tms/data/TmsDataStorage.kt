/*
 * Application service that keeps one in-memory index per TMS connection id in a concurrent map.
 * Imports go through newImportResult, which creates or reuses the connection's index, commits the
 * result into it, and then synchronously publishes the resulting change set and snapshot on the
 * importedDataUpdates topic. Lookups by file-system path resolve the connection id and the element
 * id string against the matching index. Entries are dropped when settings deactivate a connection
 * or when a project closes. Both events arrive through message-bus subscriptions made in init and
 * tied to disposeParent, whose disposal also clears the map.
 */
package com.jetbrains.test.ide.tms.data

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.Topic
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.integrations.core.TmsIntegrationResult
import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore
import com.jetbrains.test.ide.tms.settings.TmsSettingsUpdatesListener
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings
import com.jetbrains.test.ide.tms.vfs.TmsFileSystemPath
import com.jetbrains.tests.specification.TestSpecificationElement

class TmsDataStorage : TmsSettingsUpdatesListener, ProjectManagerListener, Disposable {
  companion object {
    /**
     * Resolves the service on every access rather than caching it.
     */
    val instance get() = service<TmsDataStorage>()

    val importedDataUpdates = Topic("TMS imported data updates", TmsImportedDataUpdatesListener::class.java)
  }

  /**
   * Parent for both the message-bus connection and the map-clearing callback, so disposing the
   * service releases both.
   */
  private val disposeParent = Disposer.newDisposable()

  /**
   * Contains imported data indices keyed by [TmsConnectionId] for unit tests and opened projects.
   *
   * Entries are set on new data import, and can be updated during the import process.
   */
  private val memoryIndex = ConcurrentCollectionFactory.createConcurrentMap<TmsConnectionId, TmsDataMemoryIndex>()

  val availableIndices: Collection<TmsDataMemoryIndex>
    get() = memoryIndex.values

  fun findTestSpecificationElementByPath(path: TmsFileSystemPath): TestSpecificationElement? {
    val index = memoryIndex[path.tmsConnectionId]
    return index?.find(path.elementIdString)
  }

  /**
   * Unlike the single-argument overload, this passes the block the index's connection descriptor
   * along with the element. It returns null without calling the block when either the index or the
   * element is missing.
   */
  fun <R>findTestSpecificationElementByPath(
    path: TmsFileSystemPath,
    block: (connection: TmsConnectionDescriptor, element: TestSpecificationElement) -> R,
  ): R? {
    val index = memoryIndex[path.tmsConnectionId] ?: return null
    val element = index.find(path.elementIdString) ?: return null
    return block(index.connectionDescriptor, element)
  }

  fun newImportResult(connection: TmsConnectionDescriptor,
                      importedData: TmsIntegrationResult,
                      metadataDescription: MetadataDescription,
                      rebuildIndex: Boolean) {
    // On a concurrent map, the factory may run more than once under contention, but only one index
    // is stored and returned to every caller.
    val index = memoryIndex.getOrPut(connection.id) {
      TmsDataMemoryIndex(connection)
    }
    val tmsDataUpdate = index.commitImportResult(importedData, rebuildIndex, metadataDescription)

    // syncPublisher delivers on the calling thread, so subscribers have handled the update before
    // this method returns.
    ApplicationManager.getApplication().messageBus
      .syncPublisher(importedDataUpdates)
      .update(connection, UpdateStrategy.SMART, tmsDataUpdate, index.snapshot)
  }

  fun getMemoryIndex(connectionId: TmsConnectionId) = memoryIndex[connectionId]

  fun get(id: TmsConnectionId) = memoryIndex[id]

  fun contains(connection: TmsConnectionId) = memoryIndex.containsKey(connection)

  fun availableData(action: (TmsDataMemoryIndex) -> Unit) = memoryIndex.values.forEach(action)

  /**
   * The action sees only entries whose key reports validForProject for this project.
   */
  fun availableDataForProject(project: Project, action: (TmsDataMemoryIndex) -> Unit) =
    memoryIndex.filter { it.key.validForProject(project) }.values.forEach(action)

  fun getMetadataDescriptions(relatedConnectionId: TmsConnectionId): MetadataDescription? {
    val indexEntry = memoryIndex[relatedConnectionId] ?: return null
    return indexEntry.lastMetadataDescription
  }

  /**
   * Keys are matched by their connectionId string against the deactivated ids, and the active
   * settings are not consulted. The key list is copied so removal does not race the iteration.
   */
  override fun settingsUpdated(activeConnectionSettings: List<UnifiedTmsConnectionSettings>, deactivatedConnectionIds: List<String>) {
    val deletedConnections = deactivatedConnectionIds.toSet()
    memoryIndex.keys.toList().forEach { tmsConnectionId ->
      if (deletedConnections.contains(tmsConnectionId.connectionId)) {
        memoryIndex.remove(tmsConnectionId)
      }
    }
  }

  /**
   * Removes project-level ids valid for the closed project. In unit-test mode, the first other key
   * reached is also removed and the loop stops, so at most one such key goes per call.
   */
  override fun projectClosed(project: Project) {
    for (key in memoryIndex.keys.toList()) {
      if ((key is TmsConnectionId.ProjectLevelTmsConnectionId && key.validForProject(project))) {
        memoryIndex.remove(key)
      }
      else if (ApplicationManager.getApplication().isUnitTestMode) {
        memoryIndex.remove(key)
        break
      }
    }
  }

  override fun dispose() {
    Disposer.dispose(disposeParent)
  }

  init {
    val connection = ApplicationManager.getApplication().messageBus.connect(disposeParent)
    connection.subscribe(TmsSettingsStore.Companion.settingsUpdates, this)
    connection.subscribe(ProjectManager.TOPIC, this)

    // Runs when disposeParent is disposed, emptying the map.
    Disposer.register(disposeParent) {
      memoryIndex.clear()
    }
  }

}
