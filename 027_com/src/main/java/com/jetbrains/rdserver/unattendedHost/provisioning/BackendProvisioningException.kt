package com.jetbrains.rdserver.unattendedHost.provisioning

/**
 * Operation failure carrying both an error code and the plugin results already observed.
 */
internal class BackendProvisioningException(
  val code: BackendProvisioningErrorCode,
  message: String,
  cause: Throwable? = null,
  val pluginResults: List<BackendPluginProvisioningResult> = emptyList(),
) : Exception(message, cause)
