/*
 * Applies the block to a new Builder and returns the PrepareEnvironmentSuccess it builds.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

public inline fun PrepareEnvironmentSuccess(block: PrepareEnvironmentSuccess.Builder.() -> Unit):
        PrepareEnvironmentSuccess {
    val builder = PrepareEnvironmentSuccess.Builder()
    builder.block()
    return builder.build()
}
