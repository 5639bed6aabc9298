/*
 * Builds a PrepareEnvironmentKeyPermissionDenied by running the block on a new Builder; the block
 * must set keyPath, or build throws on the unset lateinit property.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

public fun PrepareEnvironmentKeyPermissionDenied(block:
        PrepareEnvironmentKeyPermissionDenied.Builder.() -> Unit): PrepareEnvironmentKeyPermissionDenied =
        PrepareEnvironmentKeyPermissionDenied.Builder().apply(block).build()
