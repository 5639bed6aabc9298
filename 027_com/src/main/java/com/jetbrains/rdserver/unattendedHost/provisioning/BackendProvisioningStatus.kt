/*
 * Outcome of a provisioning run or plugin; the service reports FAILURE whenever any plugin failed.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

enum class BackendProvisioningStatus {
    SUCCESS,
    FAILURE,
}
