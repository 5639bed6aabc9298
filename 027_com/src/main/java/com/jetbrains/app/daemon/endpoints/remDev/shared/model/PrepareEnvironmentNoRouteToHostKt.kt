/*
 * Creates a PrepareEnvironmentNoRouteToHost; the block runs on a Builder with nothing to set.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

public fun PrepareEnvironmentNoRouteToHost(block: PrepareEnvironmentNoRouteToHost.Builder.() -> Unit):
        PrepareEnvironmentNoRouteToHost = PrepareEnvironmentNoRouteToHost.Builder().apply(block).build()
