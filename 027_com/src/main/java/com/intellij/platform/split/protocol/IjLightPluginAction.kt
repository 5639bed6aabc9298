/*
 * Plugin action, serialized by constant name, so renaming breaks decoding.
 */
package com.intellij.platform.split.protocol

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
enum class IjLightPluginAction { INSTALL, UPDATE, ENABLE }
