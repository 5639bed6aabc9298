/*
 * Runs the block on a fresh Builder, then builds, failing if either property stays unset.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

public inline fun PrepareEnvironmentSshAgentConflict(block: PrepareEnvironmentSshAgentConflict.Builder.() -> Unit):
        PrepareEnvironmentSshAgentConflict {
    val builder = PrepareEnvironmentSshAgentConflict.Builder()
    builder.block()
    return builder.build()
}
