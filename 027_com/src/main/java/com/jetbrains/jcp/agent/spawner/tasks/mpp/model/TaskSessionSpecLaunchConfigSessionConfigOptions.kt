/*
 * Holds four optional session settings as a kotlinx-serializable value with the JSON keys model,
 * mode, fast-mode and reasoning_effort. Instances are compared and hashed by all four fields. They
 * come either from the constructor or from the nested Builder. The Builder's build copies its
 * mutable fields into a new instance and is called by the inline factory function after the
 * caller's block has run.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** User-set session configuration options. Each field is optional and defaults to null.
 * @property model Session-level model.
 * @property mode Session config mode id.
 * @property fastMode Vendor fast-mode knob.
 * @property reasoningEffort Vendor reasoning-effort dial.
 */
@Serializable
public class TaskSessionSpecLaunchConfigSessionConfigOptions(
  @SerialName("model")
  public val model: String? = null,
  @SerialName("mode")
  public val mode: String? = null,
  @SerialName("fast-mode")
  public val fastMode: Boolean? = null,
  @SerialName("reasoning_effort")
  public val reasoningEffort: String? = null,
) {
  override fun toString(): String = buildString {
    append("TaskSessionSpecLaunchConfigSessionConfigOptions(")
    append("model=$model, ")
    append("mode=$mode, ")
    append("fastMode=$fastMode, ")
    append("reasoningEffort=$reasoningEffort")
    append(")")
  }

  /**
   * Compares the four fields one by one, so two instances whose fields are all null are equal; any
   * field added here must also be added to hashCode.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TaskSessionSpecLaunchConfigSessionConfigOptions) return false
    if (model != other.model) return false
    if (mode != other.mode) return false
    if (fastMode != other.fastMode) return false
    if (reasoningEffort != other.reasoningEffort) return false
    return true
  }

  /**
   * Combines the same four fields in declaration order with multiplier 31, counting null as 0; for
   * example, an instance with every field null hashes to 0.
   */
  override fun hashCode(): Int {
    var result = model?.hashCode() ?: 0
    result = 31 * result + (mode?.hashCode() ?: 0)
    result = 31 * result + (fastMode?.hashCode() ?: 0)
    result = 31 * result + (reasoningEffort?.hashCode() ?: 0)
    return result
  }

  /** Mutable builder for [TaskSessionSpecLaunchConfigSessionConfigOptions]. */
  public class Builder {
    public var model: String? = null

    public var mode: String? = null

    public var fastMode: Boolean? = null

    public var reasoningEffort: String? = null

    @PublishedApi
    internal fun build(): TaskSessionSpecLaunchConfigSessionConfigOptions =
      TaskSessionSpecLaunchConfigSessionConfigOptions(model, mode, fastMode, reasoningEffort)
  }
}
