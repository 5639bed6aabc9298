/*
 * Creates a DeploymentConnectionNotFound by applying the block to a new Builder.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

public fun DeploymentConnectionNotFound(block: DeploymentConnectionNotFound.Builder.() -> Unit): DeploymentConnectionNotFound = DeploymentConnectionNotFound.Builder().apply(block).build()
