package com.jetbrains.integrations.core

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.integrations.core.settings.IntegrationSettings
import com.jetbrains.integrations.core.settings.TmsIntegrationServiceSettingsFactory
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider

/**
 * A test management system: loads its projects and statuses, imports its elements as a TSF model and
 * exports results back.
 */
interface TmsIntegrationService {
    /** Unique among the integrations. */
    val id: String

    /** User-readable name, shown in the settings. */
    val name: String

    val settingsFactory: TmsIntegrationServiceSettingsFactory

    suspend fun loadProjects(settings: ConnectionSettings): TmsIntegrationResult?

    suspend fun updateStatuses(settings: IntegrationSettings): AvailableTestExecutionStatusesProvider?

    /** Imports the whole project that [settings] name. */
    suspend fun import(settings: IntegrationSettings, progressListener: ProgressListener): TmsIntegrationResult?

    /** Imports one element (a plan, a run or a project) again. */
    suspend fun import(
        settings: IntegrationSettings,
        elementToImport: TmsElement,
        progressListener: ProgressListener
    ): TmsIntegrationResult?

    suspend fun export(
        settings: IntegrationSettings,
        elementToExport: TmsElement,
        progressListener: ProgressListener
    ): TmsIntegrationResult?

    suspend fun getMetaDataDescription(connectionSettings: ConnectionSettings): MetadataDescription?
}
