/*
 * Builds a PrepareEnvironmentInsufficientDiskSpace by running the block on a new Builder, then
 * calling build.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

public fun PrepareEnvironmentInsufficientDiskSpace(block: PrepareEnvironmentInsufficientDiskSpace.Builder.() -> Unit):
        PrepareEnvironmentInsufficientDiskSpace = PrepareEnvironmentInsufficientDiskSpace.Builder().apply(block).build()
