/*
 * Defines a serializable pair of a local port number and a public URL string, with value equality,
 * hashing and a builder. The top-level function of the same name applies a block to a new builder
 * and builds the result from it; neither builder field has a default.
 */
package com.jetbrains.jcp.agent.spawner.debug.mpp.model

import kotlin.properties.Delegates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class DebugExposedPortData(
    @SerialName("localPort")
    val localPort: Int,
    @SerialName("publicUrl")
    val publicUrl: String,
) {
    override fun toString(): String = buildString {
        append("DebugExposedPortData(")
        append("localPort=$localPort, ")
        append("publicUrl=$publicUrl")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DebugExposedPortData) return false
        if (localPort != other.localPort) return false
        if (publicUrl != other.publicUrl) return false
        return true
    }

    override fun hashCode(): Int {
        var result = localPort.hashCode()
        result = 31 * result + publicUrl.hashCode()
        return result
    }

    class Builder {
        var localPort by Delegates.notNull<Int>()
        lateinit var publicUrl: String

        /**
         * If the block never set localPort, reading it throws IllegalStateException through
         * Delegates.notNull. If it never set publicUrl, reading it throws
         * UninitializedPropertyAccessException, so build fails when either field is skipped.
         */
        internal fun build(): DebugExposedPortData = DebugExposedPortData(localPort, publicUrl)
    }
}

/** Builds a [DebugExposedPortData] with the builder DSL; both fields must be set. */
fun DebugExposedPortData(block: DebugExposedPortData.Builder.() -> Unit): DebugExposedPortData {
    val builder = DebugExposedPortData.Builder()
    builder.block()
    return builder.build()
}
