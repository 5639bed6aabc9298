/*
 * Lists the outcomes one plugin provisioning step can report.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

enum class BackendPluginProvisioningAction {
    NOOP,
    ENABLED,
    INSTALLED,
    UPDATED,
    DOWNGRADED,
    FAILED,
}
