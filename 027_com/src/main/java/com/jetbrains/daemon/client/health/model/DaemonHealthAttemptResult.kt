/*
 * Lists the possible outcomes of a health attempt, each serialized under its lowercase SerialName
 * rather than the constant name.
 */
package com.jetbrains.daemon.client.health.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class DaemonHealthAttemptResult {
    @SerialName("success")
    SUCCESS,

    @SerialName("unresponsive")
    UNRESPONSIVE,

    @SerialName("non_zero_exit")
    NON_ZERO_EXIT,

    @SerialName("failure")
    FAILURE,
}
