/*
 * Serializable request that asks for a tool build to be deployed to a target, with three optional
 * settings that default to null. It is compared by value across all six properties, and its nested
 * Builder lets callers set fields one at a time before creating the immutable request.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Starts a deployment.
 *
 * @property toolId id of the tool to deploy
 * @property buildNumber build number to install
 * @property target execution target
 * @property frontendEelRoot frontend host path root
 * @property ijLightMode optional LAF preference
 * @property forceRequestedBuild whether the requested build is forced
 */
@Serializable
class StartDeploymentRequest(
  @SerialName("toolId")
  val toolId: String,
  @SerialName("buildNumber")
  val buildNumber: String,
  @SerialName("target")
  val target: DeploymentTarget,
  @SerialName("frontendEelRoot")
  val frontendEelRoot: String? = null,
  @SerialName("ijLightMode")
  val ijLightMode: IjLightMode? = null,
  @SerialName("forceRequestedBuild")
  val forceRequestedBuild: Boolean? = null,
) {
  /**
   * Every property is printed, nulls included, so a request with only the required fields ends
   * with "frontendEelRoot=null, ijLightMode=null, forceRequestedBuild=null)".
   */
  override fun toString(): String = buildString {
    append("StartDeploymentRequest(")
    append("toolId=$toolId, ")
    append("buildNumber=$buildNumber, ")
    append("target=$target, ")
    append("frontendEelRoot=$frontendEelRoot, ")
    append("ijLightMode=$ijLightMode, ")
    append("forceRequestedBuild=$forceRequestedBuild")
    append(")")
  }

  /**
   * Two requests are equal only when all six properties match, and a null optional matches only
   * another null.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is StartDeploymentRequest) return false
    if (toolId != other.toolId) return false
    if (buildNumber != other.buildNumber) return false
    if (target != other.target) return false
    if (frontendEelRoot != other.frontendEelRoot) return false
    if (ijLightMode != other.ijLightMode) return false
    if (forceRequestedBuild != other.forceRequestedBuild) return false
    return true
  }

  /**
   * Each field is folded in with multiplier 31, and null optionals count as 0, so requests that
   * are equal under equals always hash the same.
   */
  override fun hashCode(): Int {
    var result = toolId.hashCode()
    result = 31 * result + buildNumber.hashCode()
    result = 31 * result + target.hashCode()
    result = 31 * result + (frontendEelRoot?.hashCode() ?: 0)
    result = 31 * result + (ijLightMode?.hashCode() ?: 0)
    result = 31 * result + (forceRequestedBuild?.hashCode() ?: 0)
    return result
  }

  class Builder {
    /**
     * The three required fields are lateinit, so build() throws
     * UninitializedPropertyAccessException if any of them was never assigned.
     */
    lateinit var toolId: String
    lateinit var buildNumber: String
    lateinit var target: DeploymentTarget
    var frontendEelRoot: String? = null
    var ijLightMode: IjLightMode? = null
    var forceRequestedBuild: Boolean? = null

    /**
     * Because this is internal, callers outside the module must go through the top-level builder
     * function.
     */
    internal fun build(): StartDeploymentRequest =
      StartDeploymentRequest(toolId, buildNumber, target, frontendEelRoot, ijLightMode, forceRequestedBuild)
  }
}
