/*
 * Records one plugin's provisioning outcome with its requested and resolved versions, forced flag,
 * action and status, and an error code that defaults to null.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

data class BackendPluginProvisioningResult(
    val id: String,
    val requestedVersion: String?,
    val resolvedVersion: String?,
    val forced: Boolean,
    val action: BackendPluginProvisioningAction,
    val status: BackendProvisioningStatus,
    val code: BackendProvisioningErrorCode? = null,
)
