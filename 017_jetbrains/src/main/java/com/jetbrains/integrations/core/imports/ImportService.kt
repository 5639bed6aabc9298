package com.jetbrains.integrations.core.imports

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.integrations.core.ProgressListener
import com.jetbrains.integrations.core.TmsElement
import com.jetbrains.integrations.core.TmsProject
import com.jetbrains.integrations.core.settings.IntegrationSettings
import com.jetbrains.integrations.core.settings.TmsIntegrationServiceSettingsFactory
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

@Deprecated(message = "Use TmsIntegrationService")
interface ImportService {
    /**
     * Id of the import integration.
     * Should be unique among other import integrations.
     */
    val id: String

    /**
     * User-readable name of the integration.
     * This name is rendered in the import settings window.
     */
    val name: String

    /**
     * It is used in settings UI.
     */
    val settingsFactory: TmsIntegrationServiceSettingsFactory

    /**
     * This method returns tests and suites stored in the remote system.
     *
     * @param progressListener is used to notify about import process
     * @param importLifetime is a lifetime of the import.
     *                 Cancel this lifetime to interrupt import action.
     */
    suspend fun import(settings: IntegrationSettings,
                       tmsElementToQuery: TmsElement? = null,
                       importLifetime: Lifetime = Lifetime.Eternal,
                       progressListener: ProgressListener = ProgressListener.Companion): TestsImportResult

    /**
     * The default never looks at settings and never calls onFailure: it only runs onSuccess within
     * context, so every connection passes. Implementations that can reject a connection must
     * override this.
     */
    suspend fun validateConnection(
        settings: ConnectionSettings,
        context: CoroutineContext = EmptyCoroutineContext,
        onSuccess: suspend CoroutineScope.() -> Unit = { },
        onFailure: suspend CoroutineScope.(String) -> Unit = { },
    ) = withContext(context, onSuccess)

    suspend fun loadProjects(connectionSettings: ConnectionSettings): List<TmsProject>

    /**
     * Still abstract despite the deprecation, so every implementation must keep providing it.
     */
    @Suppress("DEPRECATION")
    @Deprecated("Use more specified method to load either plan or run")
    suspend fun loadTestPlansAndRuns(projectDescriptor: TmsProject, connectionSettings: ConnectionSettings): List<TmsElement>

    suspend fun getMetaDataDescription(connectionSettings: ConnectionSettings): MetadataDescription
}
