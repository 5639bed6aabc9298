/*
 * Records one daemon connection attempt as a serializable health event, named "attempt" for
 * serialization. Its constructor checks that the result, exit code and exception type agree,
 * throwing IllegalArgumentException otherwise.
 */
package com.jetbrains.daemon.client.health.model

import com.jetbrains.daemon.client.main.DaemonEventReporter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("attempt")
data class DaemonHealthConnectionAttemptEvent(
    @SerialName("timestamp_ms")
    val timestampMs: Long,
    val iteration: Int,
    @SerialName("iteration_id")
    val iterationId: String,
    val attempt: Int,
    @SerialName("sub_attempt")
    val subAttempt: Int,
    @SerialName("launch_source")
    val launchSource: DaemonEventReporter.LaunchSource,
    @SerialName("before_attempt_duration_ms")
    val beforeAttemptDurationMs: Long,
    @SerialName("attempt_duration_ms")
    val attemptDurationMs: Long,
    @SerialName("elapsed_since_iteration_start_ms")
    val elapsedSinceIterationStartMs: Long,
    val result: DaemonHealthAttemptResult,
    @SerialName("exit_code")
    val exitCode: Int?,
    @SerialName("daemon_version")
    val daemonVersion: String?,
    @SerialName("exception_type")
    val exceptionType: String?,
) : DaemonHealthEvent {
    init {
        when (result) {
            DaemonHealthAttemptResult.SUCCESS,
            DaemonHealthAttemptResult.UNRESPONSIVE,
            -> require(exitCode == 0) { "$result must carry the raw zero exit code" }
            // For example, exitCode 1 passes, while null or 0 throws.
            DaemonHealthAttemptResult.NON_ZERO_EXIT -> require(exitCode != null && exitCode != 0) {
                "NON_ZERO_EXIT must carry the raw non-zero exit code"
            }
            DaemonHealthAttemptResult.FAILURE -> require(exitCode == null) {
                "FAILURE must not carry an exit code"
            }
        }
        // Both sides must be equal. A FAILURE needs an exceptionType, and any other result must
        // have none. For example, SUCCESS with a non-null exceptionType throws.
        require((result == DaemonHealthAttemptResult.FAILURE) == (exceptionType != null)) {
            "exception_type must be present only for FAILURE"
        }
    }
}
