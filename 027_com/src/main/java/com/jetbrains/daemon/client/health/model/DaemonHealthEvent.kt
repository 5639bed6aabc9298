/*
 * Defines a memberless sealed marker type, serialized polymorphically through its subtypes.
 */
package com.jetbrains.daemon.client.health.model

import kotlinx.serialization.Serializable

@Serializable
sealed interface DaemonHealthEvent
