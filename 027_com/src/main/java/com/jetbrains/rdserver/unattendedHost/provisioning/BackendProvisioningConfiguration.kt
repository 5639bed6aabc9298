/*
 * Groups the plugin candidates to provision with a list of VM option strings.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

data class BackendProvisioningConfiguration(
    val pluginCandidates: List<BackendPluginCandidate>,
    val vmOptions: List<String>,
)
