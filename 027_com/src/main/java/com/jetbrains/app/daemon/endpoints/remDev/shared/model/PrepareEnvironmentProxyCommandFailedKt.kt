/*
 * Applies the block to a new Builder and builds, throwing if command or output stayed unset.
 */
@file:JvmName("PrepareEnvironmentProxyCommandFailedKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

fun PrepareEnvironmentProxyCommandFailed(
    block: PrepareEnvironmentProxyCommandFailed.Builder.() -> Unit,
): PrepareEnvironmentProxyCommandFailed {
    return PrepareEnvironmentProxyCommandFailed.Builder().apply(block).build()
}
