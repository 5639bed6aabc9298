/*
 * Pairs optional plugin and VM-option sections; a missing section decodes to null.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class NotificationsDto(val plugins: PluginsDto? = null,
                            val vmOptions: VmOptionsDto? = null)
