/*
 * Gives connection-free defaults for a TMS integration service whose data lives in project files,
 * leaving subclasses to name their file extensions and override what they support. Every metadata
 * name counts as a case field labelled by itself. Project loading, import and export report
 * nothing synced, and statuses come from a predefined provider. BasicTmsIntegrationResult gives
 * overriding import or export code a mutable list to collect synced elements into.
 */
package com.jetbrains.test.ide.tms.data.local

import com.intellij.openapi.project.Project
import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.integrations.core.ProgressListener
import com.jetbrains.integrations.core.TmsElement
import com.jetbrains.integrations.core.TmsIntegrationResult
import com.jetbrains.integrations.core.TmsIntegrationService
import com.jetbrains.integrations.core.settings.IntegrationSettings
import com.jetbrains.test.assist.model.sessions.guided.controllers.PredefinedTestExecutionStatusesProvider
import com.jetbrains.tests.specification.MetadataProvider
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
abstract class LocalTmsIntegrationService(protected val project: Project) : TmsIntegrationService {

  /**
   * Each subclass declares this; nothing in this class reads it.
   */
  abstract val tmsFileExtensions: List<String>

  /**
   * A new object is built on each call and connectionSettings is ignored. Local elements get no
   * numeric TMS id and no hidden keys, and their expected result and preconditions are empty
   * strings.
   */
  override suspend fun getMetaDataDescription(connectionSettings: ConnectionSettings): MetadataDescription? {
    return object : MetadataDescription {
      override fun getNumericTmsId(metadataProvider: MetadataProvider): Int? = null

      override fun isCaseField(metadataName: String): Boolean = true

      override fun getCaseFieldLabel(metadataName: String): String = metadataName

      override val tmsHiddenMetadataKeys: Set<String>
        get() = emptySet()

      override fun getExpectedResult(metadataProvider: MetadataProvider): String = ""

      override fun getPreconditions(metadataProvider: MetadataProvider): String = ""
    }
  }


  override suspend fun loadProjects(settings: ConnectionSettings): TmsIntegrationResult? = EmptyResult

  override suspend fun updateStatuses(settings: IntegrationSettings): AvailableTestExecutionStatusesProvider? {
    return PredefinedTestExecutionStatusesProvider
  }


  override suspend fun import(
    settings: IntegrationSettings,
    elementToImport: TmsElement,
    progressListener: ProgressListener,
  ): TmsIntegrationResult? = EmptyResult

  override suspend fun export(
    settings: IntegrationSettings,
    elementToExport: TmsElement,
    progressListener: ProgressListener,
  ): TmsIntegrationResult? = EmptyResult

  /**
   * One shared result, never cancelled and with no synced elements, returned by each default
   * operation instead of null.
   */
  private object EmptyResult: TmsIntegrationResult {
    override val isCanceled: Boolean = false

    override val syncedTmsElements: List<TmsElement> = mutableListOf()
  }

  data class BasicTmsIntegrationResult(
    override val syncedTmsElements: MutableList<TmsElement> = mutableListOf(),
    override val isCanceled: Boolean = false,
  ): TmsIntegrationResult {
    /**
     * Appends to the backing list and returns the list's Boolean result.
     */
    fun add(it: TmsElement): Boolean {
      return syncedTmsElements.add(it)
    }
  }

}
