package com.jetbrains.test.ide.tms.data

import com.intellij.openapi.project.Project
import com.jetbrains.integrations.core.TmsIntegrationService

import javax.swing.Icon

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Contract

/**
 * Factory for creating instances of [TmsIntegrationService].
 *
 * This interface provides metadata about the service and a method to instantiate the service
 * for a given project. Implementations of this interface are registered as
 * extensions via the "com.intellij.tide.tms.integrationService" extension point.
 *
 * @see TmsIntegrationService
 */
@ApiStatus.Experimental
interface TmsIntegrationServiceFactory {
    /** Unique identifier for the integration service. */
    val id: String

    /** Human-readable name of the integration service. */
    val name: String

    /** Icon representing the integration service, or null if not available. */
    val icon: Icon?

    /** Optional description of the integration service. */
    val description: String?

    /**
     * Creates a [TmsIntegrationService] instance for the given project.
     *
     * @param project The project to create the service for, or null.
     * @return The created [TmsIntegrationService] instance; never null when [project] is not null.
     */
    @Contract(value = "!null -> !null")
    fun createIntegrationService(project: Project?): TmsIntegrationService?
}
