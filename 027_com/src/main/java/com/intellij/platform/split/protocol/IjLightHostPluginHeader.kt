package com.intellij.platform.split.protocol

import org.jetbrains.annotations.ApiStatus

/**
 * A plugin present on the remote host.
 */
@ApiStatus.Internal
data class IjLightHostPluginHeader(
    val pluginId: String,
    val version: String?,
    val isImplementationDetail: Boolean,
    val loaded: Boolean,
)
