/*
 * Serializable request that carries a list of UpsertedIntellijWorkspace entries under the serial
 * name "workspaces". Equality and hash code depend only on that list, so requests with equal lists
 * compare equal. The nested Builder needs workspaces assigned before build() is called.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class IntellijWorkspacesBatchUpsertRequest(
  @SerialName("workspaces")
  public val workspaces: List<UpsertedIntellijWorkspace>,
) {
  override fun toString(): String = buildString {
    append("IntellijWorkspacesBatchUpsertRequest(")
    append("workspaces=$workspaces")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IntellijWorkspacesBatchUpsertRequest) return false
    if (workspaces != other.workspaces) return false
    return true
  }

  override fun hashCode(): Int {
    val result = workspaces.hashCode()
    return result
  }

  public class Builder {
    /**
     * This is lateinit, so if build() reads it before it is assigned, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var workspaces: List<UpsertedIntellijWorkspace>

    internal fun build(): IntellijWorkspacesBatchUpsertRequest = IntellijWorkspacesBatchUpsertRequest(workspaces = workspaces)
  }
}
