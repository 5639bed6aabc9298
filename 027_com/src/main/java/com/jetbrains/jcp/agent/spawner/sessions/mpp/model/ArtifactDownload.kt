/*
 * Wraps a single url string, serialized under the key url, with equality, hashing and the text
 * form all based on that string, plus a builder that backs the DSL function of the same name.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ArtifactDownload(
    @SerialName("url")
    val url: String
) {
    override fun toString(): String = buildString {
        append("ArtifactDownload(")
        append("url=$url")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArtifactDownload) return false
        if (url != other.url) return false
        return true
    }

    override fun hashCode(): Int {
        val result = url.hashCode()
        return result
    }

    class Builder {
        /**
         * Reading it unset at build time throws UninitializedPropertyAccessException.
         */
        lateinit var url: String

        internal fun build(): ArtifactDownload = ArtifactDownload(url)
    }
}
