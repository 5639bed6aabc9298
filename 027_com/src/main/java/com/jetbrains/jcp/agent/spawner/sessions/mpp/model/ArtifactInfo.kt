/*
 * Serializable value holding an artifact's name and its size in bytes. Two instances are equal,
 * and hash alike, when both fields match. Callers can build one with the top-level ArtifactInfo {
 * } function, which fills a Builder and then calls its internal build().
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
public class ArtifactInfo(
    @SerialName("name")
    val name: String,
    @SerialName("sizeBytes")
    val sizeBytes: Long,
) {
    override fun toString(): String = buildString {
        append("ArtifactInfo(")
        append("name=$name, ")
        append("sizeBytes=$sizeBytes")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArtifactInfo) return false
        if (name != other.name) return false
        if (sizeBytes != other.sizeBytes) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Mixing with 31 uses both fields, so equal instances always hash alike.
        result = 31 * result + sizeBytes.hashCode()
        return result
    }

    public class Builder {
        public lateinit var name: String
        /**
         * Delegates.notNull makes build() throw IllegalStateException if the block never sets
         * sizeBytes, just as an unset lateinit name throws on read.
         */
        public var sizeBytes: Long by Delegates.notNull()

        internal fun build(): ArtifactInfo = ArtifactInfo(
            name = name,
            sizeBytes = sizeBytes
        )
    }
}

// Builds an ArtifactInfo by applying the block to a fresh Builder.
public fun ArtifactInfo(block: ArtifactInfo.Builder.() -> Unit): ArtifactInfo {
    return ArtifactInfo.Builder().apply(block).build()
}
