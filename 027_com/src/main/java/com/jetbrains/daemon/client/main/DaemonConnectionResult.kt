/*
 * Models the outcome of one attempt to launch and reach a daemon: a success carrying the launch
 * result and process info, or one of three retryable outcomes that each expose a short descriptor.
 * Each variant overrides toString to return only that compact text instead of the generated
 * data-class form, so captured stdout and stderr lines are not printed with it.
 */
package com.jetbrains.daemon.client.main

import com.jetbrains.app.daemon.shared.DaemonExitCode
import com.jetbrains.app.daemon.shared.StatusCheck
import com.jetbrains.app.daemon.shared.launcher.DaemonLauncherOutput

public sealed interface DaemonConnectionResult {
    public data class Success(
        val launchResult: DaemonLaunchResult,
        val processInfo: DaemonProcessInfo,
    ) : DaemonConnectionResult {
        public val version: String
            get() = processInfo.version

        override fun toString(): String = "Success($version)"
    }

    /**
     * Groups every non-success outcome; descriptor names the kind of failure plus the version
     * known at that point.
     */
    public sealed interface Retry : DaemonConnectionResult {
        public val descriptor: String
    }

    public data class Unresponsive(
        val launchResult: DaemonLaunchResult,
        val launcherOutput: DaemonLauncherOutput,
        val statusCheck: StatusCheck.Failed,
    ) : Retry {
        public val version: String
            get() = launcherOutput.version

        override val descriptor: String
            get() = "Unresponsive(${statusCheck.reason}, $version)"

        override fun toString(): String = descriptor
    }

    public data class NonZeroExitCode(
        val bestEffortDaemonVersion: String?,
        val launchResult: DaemonLaunchResult,
    ) : Retry {
        /**
         * Rejects a success exit code, so this variant only holds launches that reported failure.
         */
        init {
            launchResult.exitCode.also { code ->
                require(code != DaemonExitCode.SUCCESS) { "Exit code must not be 0: $code" }
            }
        }

        override val descriptor: String
            get() = "NonZeroExitCode(${launchResult.exitCode}, $bestEffortDaemonVersion)"

        override fun toString(): String = descriptor
    }

    public data class Failure(
        val bestEffortDaemonVersion: String?,
        val throwable: Throwable,
    ) : Retry {
        override val descriptor: String
            get() = "Failure(${throwable::class.java.name}, $bestEffortDaemonVersion)"

        override fun toString(): String = descriptor
    }
}
