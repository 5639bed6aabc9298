/*
 * Holds optional session settings as a serializable value: model, mode, a fast-mode flag and a
 * reasoning effort. Every field is nullable and defaults to null, so a decoded object with no keys
 * is valid. Equality and hashing cover all four fields. The nested Builder collects values while a
 * builder block runs.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SessionConfigOptions(
    @SerialName("model")
    val model: String? = null,
    @SerialName("mode")
    val mode: String? = null,
    @SerialName("fast-mode")
    val fastMode: Boolean? = null,
    @SerialName("reasoning_effort")
    val reasoningEffort: String? = null,
) {
    override fun toString(): String = buildString {
        append("SessionConfigOptions(")
        append("model=$model, ")
        append("mode=$mode, ")
        append("fastMode=$fastMode, ")
        append("reasoningEffort=$reasoningEffort")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionConfigOptions) return false
        if (model != other.model) return false
        if (mode != other.mode) return false
        if (fastMode != other.fastMode) return false
        if (reasoningEffort != other.reasoningEffort) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0 to the hash, so an instance with all fields null hashes to 0.
        var result = model?.hashCode() ?: 0
        result = 31 * result + (mode?.hashCode() ?: 0)
        result = 31 * result + (fastMode?.hashCode() ?: 0)
        result = 31 * result + (reasoningEffort?.hashCode() ?: 0)
        return result
    }

    // Mutable builder used by the top-level SessionConfigOptions { } function
    class Builder {
        /**
         * Unlike the lateinit builder fields, these default to null, so build() succeeds even if
         * the block sets nothing.
         */
        var model: String? = null
        var mode: String? = null
        var fastMode: Boolean? = null
        var reasoningEffort: String? = null

        @PublishedApi
        internal fun build(): SessionConfigOptions = SessionConfigOptions(model, mode, fastMode, reasoningEffort)
    }
}
