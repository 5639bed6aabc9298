/*
 * Wire payload listing the projects open in one environment.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.Serializable

@Serializable
data class EnvironmentOpenProjects(
    val environmentId: String,
    val openProjects: List<String>,
)
