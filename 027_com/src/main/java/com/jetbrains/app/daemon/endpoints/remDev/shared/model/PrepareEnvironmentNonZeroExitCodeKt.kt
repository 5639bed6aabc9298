/*
 * Applies the block to a new Builder and then builds, throwing if exitCode was never set.
 */
@file:JvmName("PrepareEnvironmentNonZeroExitCodeKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

fun PrepareEnvironmentNonZeroExitCode(
    block: PrepareEnvironmentNonZeroExitCode.Builder.() -> Unit,
): PrepareEnvironmentNonZeroExitCode {
    return PrepareEnvironmentNonZeroExitCode.Builder().apply(block).build()
}
