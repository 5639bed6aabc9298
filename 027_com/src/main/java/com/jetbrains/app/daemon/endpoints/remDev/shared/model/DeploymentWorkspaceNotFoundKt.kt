/*
 * Runs the block on a new Builder and returns the stateless instance it builds.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

public fun DeploymentWorkspaceNotFound(block: DeploymentWorkspaceNotFound.Builder.() -> Unit): DeploymentWorkspaceNotFound {
  val builder = DeploymentWorkspaceNotFound.Builder()
  builder.block()
  return builder.build()
}
