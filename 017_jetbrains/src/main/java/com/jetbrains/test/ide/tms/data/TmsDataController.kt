/*
 * Application-level service that pulls test data from a test management system, or pushes it
 * there, through an integration service chosen by the connection's serviceId, and hands the
 * results to TmsDataStorage. Each load or upload runs inside withStatusReporting, which publishes
 * a start event on the importStatusUpdates topic before the work and a completion event in a
 * finally block after it. The integration service's settings are built from the connection's URL,
 * credentials and project ID. Its suspend calls run under runBlocking, so the calling thread waits
 * for them. In load and upload, an IOException is shown as an error dialog on the UI thread and
 * ends the operation without storing anything.
 */
package com.jetbrains.test.ide.tms.data

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.util.messages.Topic
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.integrations.core.TmsElement
import com.jetbrains.integrations.core.TmsIntegrationResult
import com.jetbrains.integrations.core.TmsIntegrationService
import com.jetbrains.integrations.core.TmsProject
import com.jetbrains.integrations.core.TmsTestRun
import com.jetbrains.integrations.core.settings.IntegrationSettings
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings
import com.jetbrains.test.ide.tms.settings.createDescriptor

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

@Service(Service.Level.APP)
internal class TmsDataController {

  companion object {
    /**
     * Listeners subscribe to this topic on the application message bus; withStatusReporting
     * publishes both the start and the completion events through it.
     */
    val importStatusUpdates = Topic("TMS import status updates", TmsImportStatusListener::class.java)

    fun getInstance(): TmsDataController = service()
  }

  fun load(
    project: Project,
    connectionSettings: UnifiedTmsConnectionSettings,
    credentials: Credentials?,
    rebuildIndex: Boolean,
    tmsElementToQuery: TmsElement? = null,
    indicator: ProgressIndicator
  ) = withStatusReporting(project, connectionSettings, tmsElementToQuery) {
    // A null service ends the block quietly, while a missing factory throws; in both cases the
    // completion event is still published.
    val tmsSyncService = getTmsSyncService(project, connectionSettings) ?: return@withStatusReporting
    val importSettings = tmsSyncService.getImportSettings(connectionSettings, credentials)
    val tmsSyncResult = try {
      // A TmsTestRun is passed to the element-specific import overload, null runs a full import,
      // and any other element kind also runs the full import, but on runBlocking's own thread
      // instead of Dispatchers.IO.
      when (tmsElementToQuery) {
        is TmsTestRun -> runBlocking(Dispatchers.IO) {
          tmsSyncService.import(importSettings, tmsElementToQuery, ProgressIndicatorAdapter(indicator))
        }

        null -> runBlocking(Dispatchers.IO) {
          tmsSyncService.import(importSettings, ProgressIndicatorAdapter(indicator))
        }

        else -> runBlocking {
          tmsSyncService.import(importSettings, ProgressIndicatorAdapter(indicator))
        }
      }
    }
    catch (runtimeError: RuntimeException) {
      // A RuntimeException is rethrown unchanged, so only an IOException becomes an error dialog.
      throw runtimeError
    }
    catch (io: IOException) {
      reportError(project, io)
      return@withStatusReporting
    }
    // Metadata is fetched after the import, so if this request fails the import result already
    // fetched is discarded.
    val description = try {
      runBlocking(Dispatchers.IO) {
        tmsSyncService.getMetaDataDescription(importSettings.connection)
      }
    }
    catch (io: IOException) {
      reportError(project, io)
      return@withStatusReporting
    }
    // The result may be null or canceled; processImportedData decides whether anything is stored.
    processImportedData(project, connectionSettings, tmsSyncResult, description, rebuildIndex)
  }

  fun upload(
    project: Project,
    connectionSettings: UnifiedTmsConnectionSettings,
    credentials: Credentials?,
    rebuildIndex: Boolean,
    tmsElementToUpload: TmsElement,
    indicator: ProgressIndicator
  ) {
    // Upload follows the same steps as load, and the result returned by the export is stored just
    // as imported data would be.
    withStatusReporting(project, connectionSettings, tmsElementToUpload) {
      val tmsSyncService = getTmsSyncService(project, connectionSettings) ?: return@withStatusReporting
      val importSettings = tmsSyncService.getImportSettings(connectionSettings, credentials)
      val tmsSyncResult = try {
        runBlocking {
          tmsSyncService.export(importSettings, tmsElementToUpload, ProgressIndicatorAdapter(indicator))
        }
      }
      catch (io: IOException) {
        reportError(project, io)
        return@withStatusReporting
      }
      val description = try {
        runBlocking {
          tmsSyncService.getMetaDataDescription(importSettings.connection)
        }
      }
      catch (io: IOException) {
        reportError(project, io)
        return@withStatusReporting
      }

      processImportedData(project, connectionSettings, tmsSyncResult, description, rebuildIndex)
    }
  }

  fun loadAvailableProjects(tmsConnectionSettings: UnifiedTmsConnectionSettings,
                            credentials: Credentials,
                            indicator: ProgressIndicator): List<TmsProject> {
    val tmsSyncService = try {
      // The project is null here because listing projects needs no IDE project. A missing factory
      // gives an empty list instead of an error.
      getTmsSyncService(null, tmsConnectionSettings) ?: return emptyList()
    } catch (ex: IntegrationServiceFactoryNotFoundException) {
      //no factory is registered for the configured service id
      return emptyList()
    }

    val importSettings = tmsSyncService.getImportSettings(tmsConnectionSettings, credentials)
    try {
      return runBlocking {
        val result = tmsSyncService.loadProjects(importSettings.connection)
        // Only TmsProject elements are kept; a null result gives an empty list.
        result?.syncedTmsElements.orEmpty().filterIsInstance<TmsProject>()
      }
    }
    catch (e: Exception) {
      // Any failure here, IOException included, reaches the caller, unlike in load and upload.
      throw e
    }
  }

  private fun processImportedData(
    project: Project,
    connectionSettings: UnifiedTmsConnectionSettings,
    integrationResult: TmsIntegrationResult?,
    metadataDescription: MetadataDescription?,
    rebuildIndex: Boolean
  ) {
    // A canceled result (or none) is never stored, but listeners still get the completion event.
    if (integrationResult == null || metadataDescription == null || integrationResult.isCanceled) return
    // The descriptor identifies this connection within the project, so the stored result is
    // attached to it.
    val tmsConnectionDescriptor = connectionSettings.createDescriptor(project)
    TmsDataStorage.instance.newImportResult(tmsConnectionDescriptor, integrationResult, metadataDescription, rebuildIndex)
  }

  private fun TmsIntegrationService.getImportSettings(tmsConnectionSettings: UnifiedTmsConnectionSettings,
                                                      credentials: Credentials?): IntegrationSettings {
    // Each connection field is matched by its title. URL and login get the connection's URL and
    // user name, and any other field except password gets an empty string.
    val modifiedConnectionsFields = settingsFactory
      .connectionSettingsFields
      .associateWith { field ->
        when (field.title) {
          "URL" -> tmsConnectionSettings.url
          "login" -> credentials?.userName ?: ""
          "password" -> credentials?.password.toString()
          else -> ""
        }
      }
    val connectionSettings = settingsFactory.getConnectionSettings(modifiedConnectionsFields)
    // Only the "Project ID" field gets a value, parsed with toInt, so a projectId of "42" maps
    // that field to 42. Pairs whose value is null are dropped, so a missing projectId leaves the
    // field out entirely.
    val modifiedImportSettingsFields = settingsFactory
      .importSettingsFields
      .map {
        it to when (it.title) {
          "Project ID" -> tmsConnectionSettings.projectId?.toInt()
          else -> null
        }
      }.filter { it.second != null }
      .associate {
        // The filter above ensures the second value is non-null at this point.
        it.first to it.second!!
      }
    val result = settingsFactory.getIntegrationSettings(connectionSettings, modifiedImportSettingsFields)

    return result
  }

  private fun getTmsSyncService(
    project: Project?,
    tmsConnectionSettings: UnifiedTmsConnectionSettings
  ): TmsIntegrationService? {
    // Factories are keyed by serviceId; if no entry exists,
    // IntegrationServiceFactoryNotFoundException is thrown.
    val factory = TmsIntegrationServices.getAll()[tmsConnectionSettings.serviceId] as TmsIntegrationServiceFactory?
                  ?: throw IntegrationServiceFactoryNotFoundException(tmsConnectionSettings)
    return factory.createIntegrationService(project)
  }

  private fun withStatusReporting(
    project: Project,
    tmsConnectionSettings: UnifiedTmsConnectionSettings,
    tmsElementToQuery: TmsElement?,
    block: () -> Unit
  ) {
    //Do not load data if connection settings are not active
    check(tmsConnectionSettings.isActive) { "Failed to load data from TMS project '${tmsConnectionSettings.projectName}'. Connection settings are not active." }
    // syncPublisher delivers each event to subscribers on the calling thread before the call
    // returns.
    val statusUpdatesListener = ApplicationManager.getApplication().messageBus.syncPublisher(importStatusUpdates)
    val descriptor = tmsConnectionSettings.createDescriptor(project)
    statusUpdatesListener.importStartedFor(project, descriptor, tmsElementToQuery)
    try {
      block()
    } finally {
      // The finally block publishes the completion event after every start, including early
      // returns and exceptions thrown by the block.
      statusUpdatesListener.importCompletedFor(project, descriptor, tmsElementToQuery)
    }
  }

  private fun reportError(project: Project, errorMessage: IOException) {
    // The dialog is queued with invokeLater so it opens on the UI thread while the caller
    // continues. The exception's stack trace is printed and its message is shown under the
    // sync-failed title.
    ApplicationManager.getApplication().invokeLater(
      {
        val message = errorMessage.message
        errorMessage.printStackTrace()
        Messages.showErrorDialog(project, "$message\n", TmsBundle.message("tms.sync.failed"))
      },
      ModalityState.defaultModalityState()
    )
  }
}
