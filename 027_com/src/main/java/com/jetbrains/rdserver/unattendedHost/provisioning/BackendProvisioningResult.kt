/*
 * Result record of one provisioning run, which BackendProvisioningResultWriter turns into JSON;
 * schemaVersion defaults to 1 and vmOptions to null.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

data class BackendProvisioningResult(
    val schemaVersion: Int = 1,
    val runId: String,
    val status: BackendProvisioningStatus,
    val code: String,
    val plugins: List<BackendPluginProvisioningResult>,
    val vmOptions: BackendVmOptionsProvisioningResult? = null,
)
