/*
 * Signals a start-deployment failure in which the workspace was not found. It carries no data, so
 * every instance equals every other and hashCode is constant. Its internal Builder only creates a
 * fresh instance.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("workspace_not_found")
@JsonClassDiscriminator("code")
public class DeploymentWorkspaceNotFound : StartDeploymentFailure {
  public constructor()
  
  override fun toString(): String = "DeploymentWorkspaceNotFound()"
  
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DeploymentWorkspaceNotFound) return false
    
    return true
  }
  
  override fun hashCode(): Int = "DeploymentWorkspaceNotFound".hashCode()
  
   class Builder internal constructor() {
    internal fun build(): DeploymentWorkspaceNotFound = DeploymentWorkspaceNotFound()
  }
}
