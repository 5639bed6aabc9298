/*
 * Holds a serializable list of organization project ids with value-based equality, and a builder
 * block that creates one through the same-named top-level function.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TaskProjectSharing(
  @SerialName("orgProjectIds")
  val orgProjectIds: List<String>,
) {
  override fun toString(): String = buildString {
    append("TaskProjectSharing(")
    append("orgProjectIds=$orgProjectIds")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TaskProjectSharing) return false
    // List equality compares elements in order, so the same ids in a different order make the two
    // objects unequal.
    if (orgProjectIds != other.orgProjectIds) return false
    return true
  }

  override fun hashCode(): Int {
    val result = orgProjectIds.hashCode()
    return result
  }

  class Builder {
    /**
     * Left unassigned by the block, this property makes build throw
     * UninitializedPropertyAccessException.
     */
    lateinit var orgProjectIds: List<String>

    internal fun build(): TaskProjectSharing = TaskProjectSharing(
      orgProjectIds = orgProjectIds,
    )
  }
}

/**
 * Runs the block on a fresh Builder and then builds, so callers write TaskProjectSharing {
 * orgProjectIds = listOf(...) }.
 */
fun TaskProjectSharing(block: TaskProjectSharing.Builder.() -> Unit): TaskProjectSharing =
  TaskProjectSharing.Builder().apply(block).build()
