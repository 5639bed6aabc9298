/*
 * Serializable response that holds a list of id strings under the serial name "ids". toString,
 * equals and hashCode all use only that list, so two responses with equal lists behave as the same
 * key in sets and maps. The nested Builder collects ids for build().
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlin.properties.Delegates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class IntellijWorkspacesBatchUpsertResponse(
  @SerialName("ids")
  public val ids: List<String>,
) {
  override fun toString(): String = buildString {
    append("IntellijWorkspacesBatchUpsertResponse(")
    append("ids=$ids")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IntellijWorkspacesBatchUpsertResponse) return false
    if (ids != other.ids) return false
    return true
  }

  override fun hashCode(): Int {
    val result = ids.hashCode()
    return result
  }

  public class Builder {
    /**
     * Delegates.notNull makes build() throw IllegalStateException if ids was never assigned.
     */
    public var ids: List<String> by Delegates.notNull()

    internal fun build(): IntellijWorkspacesBatchUpsertResponse = IntellijWorkspacesBatchUpsertResponse(ids = ids)
  }
}
