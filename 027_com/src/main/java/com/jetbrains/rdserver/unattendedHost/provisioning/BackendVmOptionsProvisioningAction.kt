/*
 * What managed VM options reconciliation did: nothing, wrote, cleared, or failed.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

enum class BackendVmOptionsProvisioningAction {
    NOOP, WRITTEN, CLEARED, FAILED
}
