/*
 * Holds the serializable description of a workspace deployment target: a required workspace id
 * plus an optional connection timeout and SSH executable. Equality and hashing cover all three
 * fields, and the Builder collects values before producing an instance.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "workspace")
public class WorkspaceDeploymentTarget(
  @SerialName(value = "workspaceId")
  public val workspaceId: String,
  @SerialName(value = "connectionTimeoutMillis")
  public val connectionTimeoutMillis: Long? = null,
  @SerialName(value = "customSshExecutable")
  public val customSshExecutable: String? = null,
) : DeploymentTarget {
  public override fun toString(): String = buildString {
    append("WorkspaceDeploymentTarget(")
    append("workspaceId=$workspaceId, ")
    append("connectionTimeoutMillis=$connectionTimeoutMillis, ")
    append("customSshExecutable=$customSshExecutable")
    append(")")
  }

  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is WorkspaceDeploymentTarget) return false
    if (workspaceId != other.workspaceId) return false
    if (connectionTimeoutMillis != other.connectionTimeoutMillis) return false
    if (customSshExecutable != other.customSshExecutable) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = workspaceId.hashCode()
    // Null fields contribute 0, so two targets that equals() accepts also produce the same hash.
    result = 31 * result + (connectionTimeoutMillis?.hashCode() ?: 0)
    result = 31 * result + (customSshExecutable?.hashCode() ?: 0)
    return result
  }

  public class Builder {
    /**
     * Left uninitialized until assigned, so build() throws UninitializedPropertyAccessException if
     * it was never set.
     */
    public lateinit var workspaceId: String

    public var connectionTimeoutMillis: Long? = null

    public var customSshExecutable: String? = null

    /**
     * Internal, so code outside the module builds instances through the lambda-based factory
     * function.
     */
    internal fun build(): WorkspaceDeploymentTarget = WorkspaceDeploymentTarget(workspaceId,
        connectionTimeoutMillis, customSshExecutable)
  }
}
