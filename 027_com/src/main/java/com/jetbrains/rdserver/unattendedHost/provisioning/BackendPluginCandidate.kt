/*
 * Holds one plugin's id, its optional source, version and channel, and a forced flag.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

data class BackendPluginCandidate(
    val pluginId: String,
    val source: String?,
    val version: String?,
    val channel: String?,
    val forced: Boolean,
)
