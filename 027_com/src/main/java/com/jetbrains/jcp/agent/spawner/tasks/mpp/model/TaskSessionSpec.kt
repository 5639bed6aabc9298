/*
 * Describes one agent task session as a serializable value: an agent id and a launch configuration
 * are required, and every other setting is optional and may be null. Equality, hashing and text
 * output all cover the same nine properties. Callers build instances through the lambda-taking
 * function at the bottom, which fills a mutable Builder and then converts it into the immutable
 * class. Both lateinit builder fields must be assigned inside the lambda before build runs.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every optional property has a null default, so JSON that lacks those keys still decodes, while
 * missing agentId or launchConfig fails decoding.
 */
@Serializable
public class TaskSessionSpec(
  @SerialName("agentId")
  public val agentId: String,
  @SerialName("launchConfig")
  public val launchConfig: TaskSessionSpecLaunchConfig,
  @SerialName("envConfigId")
  public val envConfigId: String? = null,
  @SerialName("environmentConfigFallbackMode")
  public val environmentConfigFallbackMode: TaskSessionSpecEnvironmentConfigFallbackMode? = null,
  @SerialName("workspaceImageUrl")
  public val workspaceImageUrl: String? = null,
  @SerialName("additionalEnvironmentVariables")
  public val additionalEnvironmentVariables: Map<String, String>? = null,
  @SerialName("additionalSystemPrompt")
  public val additionalSystemPrompt: String? = null,
  @SerialName("mcpServers")
  public val mcpServers: Map<String, JsonElement>? = null,
  @SerialName("vcsSettings")
  public val vcsSettings: TaskSessionSpecVcsSettings? = null
) {
  /**
   * Prints every property in declaration order, including the full environment map and system
   * prompt; nested values use their own toString.
   */
  override fun toString(): String = buildString {
    append("TaskSessionSpec(")
    append("agentId=$agentId, ")
    append("launchConfig=$launchConfig, ")
    append("envConfigId=$envConfigId, ")
    append("environmentConfigFallbackMode=$environmentConfigFallbackMode, ")
    append("workspaceImageUrl=$workspaceImageUrl, ")
    append("additionalEnvironmentVariables=$additionalEnvironmentVariables, ")
    append("additionalSystemPrompt=$additionalSystemPrompt, ")
    append("mcpServers=$mcpServers, ")
    append("vcsSettings=$vcsSettings")
    append(")")
  }

  /**
   * Checks properties in declaration order and stops at the first mismatch; maps compare by
   * entries, nested spec types by their own equals.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TaskSessionSpec) return false

    if (agentId != other.agentId) return false
    if (launchConfig != other.launchConfig) return false
    if (envConfigId != other.envConfigId) return false
    if (environmentConfigFallbackMode != other.environmentConfigFallbackMode) return false
    if (workspaceImageUrl != other.workspaceImageUrl) return false
    if (additionalEnvironmentVariables != other.additionalEnvironmentVariables) return false
    if (additionalSystemPrompt != other.additionalSystemPrompt) return false
    if (mcpServers != other.mcpServers) return false
    if (vcsSettings != other.vcsSettings) return false

    return true
  }

  /**
   * Folds each property in with multiplier 31, letting Int overflow wrap; a null adds 0, so a spec
   * with only the required fields set hashes to agentId.hashCode() * 31^8 +
   * launchConfig.hashCode() * 31^7.
   */
  override fun hashCode(): Int {
    var result = agentId.hashCode()
    result = 31 * result + launchConfig.hashCode()
    result = 31 * result + (envConfigId?.hashCode() ?: 0)
    result = 31 * result + (environmentConfigFallbackMode?.hashCode() ?: 0)
    result = 31 * result + (workspaceImageUrl?.hashCode() ?: 0)
    result = 31 * result + (additionalEnvironmentVariables?.hashCode() ?: 0)
    result = 31 * result + (additionalSystemPrompt?.hashCode() ?: 0)
    result = 31 * result + (mcpServers?.hashCode() ?: 0)
    result = 31 * result + (vcsSettings?.hashCode() ?: 0)
    return result
  }

  public class Builder {
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException, so build fails
     * if the lambda never sets it.
     */
    public lateinit var agentId: String

    public lateinit var launchConfig: TaskSessionSpecLaunchConfig

    public var envConfigId: String? = null

    public var environmentConfigFallbackMode: TaskSessionSpecEnvironmentConfigFallbackMode? = null

    public var workspaceImageUrl: String? = null

    public var additionalEnvironmentVariables: Map<String, String>? = null

    public var additionalSystemPrompt: String? = null

    public var mcpServers: Map<String, JsonElement>? = null

    public var vcsSettings: TaskSessionSpecVcsSettings? = null

    /**
     * Internal, so outside the module the top-level TaskSessionSpec function is the only way to
     * reach it; each call makes a new instance from the builder's current values.
     */
    internal fun build(): TaskSessionSpec = TaskSessionSpec(
      agentId = agentId,
      launchConfig = launchConfig,
      envConfigId = envConfigId,
      environmentConfigFallbackMode = environmentConfigFallbackMode,
      workspaceImageUrl = workspaceImageUrl,
      additionalEnvironmentVariables = additionalEnvironmentVariables,
      additionalSystemPrompt = additionalSystemPrompt,
      mcpServers = mcpServers,
      vcsSettings = vcsSettings,
    )
  }
}

/**
 * Called like a constructor, for example TaskSessionSpec { agentId = "a"; launchConfig = cfg }; it
 * runs the lambda on a fresh Builder, then builds.
 */
public fun TaskSessionSpec(block: TaskSessionSpec.Builder.() -> Unit): TaskSessionSpec {
  val builder = TaskSessionSpec.Builder()
  builder.block()
  return builder.build()
}
