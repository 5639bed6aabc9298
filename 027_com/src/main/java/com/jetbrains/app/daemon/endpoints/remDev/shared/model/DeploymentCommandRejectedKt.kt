/*
 * Builds a rejected response; the block must assign reason first.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

public fun DeploymentCommandRejected(block: DeploymentCommandRejected.Builder.() -> Unit):
    DeploymentCommandRejected = DeploymentCommandRejected.Builder().apply(block).build()
