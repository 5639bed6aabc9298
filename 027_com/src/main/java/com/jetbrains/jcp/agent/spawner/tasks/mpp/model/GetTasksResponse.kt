/*
 * Serializable task list response: items carries Task objects and total an Int, and both keys are
 * required since neither has a default. Equality and hashing are by value, and the Builder feeds
 * the DSL factory.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlin.properties.Delegates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GetTasksResponse(
  @SerialName("items")
  val items: List<Task>,
  @SerialName("total")
  val total: Int,
) {
  override fun toString(): String = buildString {
    append("GetTasksResponse(")
    append("items=$items, ")
    append("total=$total")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GetTasksResponse) return false
    if (items != other.items) return false
    if (total != other.total) return false
    return true
  }

  override fun hashCode(): Int {
    var result = items.hashCode()
    result = 31 * result + total.hashCode()
    return result
  }

  class Builder {
    lateinit var items: List<Task>
    /**
     * Delegates.notNull is used because lateinit cannot hold an Int; reading it before assignment,
     * as build does, throws IllegalStateException.
     */
    var total: Int by Delegates.notNull<Int>()

    internal fun build(): GetTasksResponse = GetTasksResponse(
      items = items,
      total = total,
    )
  }
}
