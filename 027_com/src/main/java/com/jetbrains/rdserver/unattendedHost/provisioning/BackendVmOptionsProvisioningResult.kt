/*
 * VM options reconciliation outcome: the action, an option count, and an optional SHA-256 digest.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

data class BackendVmOptionsProvisioningResult(
    val action: BackendVmOptionsProvisioningAction,
    val count: Int,
    val sha256: String?,
)
