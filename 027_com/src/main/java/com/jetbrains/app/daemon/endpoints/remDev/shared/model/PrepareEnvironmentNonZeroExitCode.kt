/*
 * Serializable failure variant, tagged non_zero_exit_code, that carries one exit code and has a
 * Builder to collect it.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlin.properties.Delegates

@Serializable
@SerialName("non_zero_exit_code")
@JsonClassDiscriminator("code")
data class PrepareEnvironmentNonZeroExitCode(
    @SerialName("exitCode")
    val exitCode: Int,
) : PrepareEnvironmentFailure {
    class Builder {
        /**
         * Reading exitCode before it is assigned throws IllegalStateException, so build fails
         * unless it was set.
         */
        var exitCode by Delegates.notNull<Int>()

        internal fun build(): PrepareEnvironmentNonZeroExitCode = PrepareEnvironmentNonZeroExitCode(exitCode)
    }
}
