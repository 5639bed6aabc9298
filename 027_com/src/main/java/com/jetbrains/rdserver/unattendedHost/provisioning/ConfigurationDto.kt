/*
 * Serializable configuration holding an optional NotificationsDto value, which decodes as null
 * when missing from input.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class ConfigurationDto (
  public val notifications: NotificationsDto? = null)
