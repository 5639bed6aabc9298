/*
 * Builds an accepted response by running the block on an empty Builder.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

public fun DeploymentCommandAccepted(block: DeploymentCommandAccepted.Builder.() -> Unit):
    DeploymentCommandAccepted = DeploymentCommandAccepted.Builder().apply(block).build()
