package com.intellij.platform.split.protocol

import org.jetbrains.annotations.ApiStatus

/**
 * Declarative constraints for remote host plugin descriptors.
 */
@ApiStatus.Internal
data class IjLightHostPluginPolicy(
    val installAllowed: Boolean,
    val excludedPluginIds: List<String>,
)
