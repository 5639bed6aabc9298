/*
 * Holds one log file's download URL, name and size in bytes as an immutable value, serialized
 * under keys of the same names. Equality and hashing compare all three fields, and a mutable
 * Builder gathers them before construction.
 */
package com.jetbrains.jcp.agent.spawner.debug.mpp.model

import kotlin.properties.Delegates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class LogFileInfo(
    @SerialName("downloadUrl")
    public val downloadUrl: String,
    @SerialName("name")
    public val name: String,
    @SerialName("sizeBytes")
    public val sizeBytes: Long
) {
    public override fun toString(): String = buildString {
    append("LogFileInfo(")
    append("downloadUrl=$downloadUrl, ")
    append("name=$name, ")
    append("sizeBytes=$sizeBytes")
    append(")")
    }

    /**
     * Folds the same three fields that equals compares, so equal instances always hash alike.
     */
    public override fun hashCode(): Int {
        var result = downloadUrl.hashCode()
        result = 31 * result + (name.hashCode())
        result = 31 * result + (sizeBytes.hashCode())
        return result
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogFileInfo) return false

        if (downloadUrl != other.downloadUrl) return false
        if (name != other.name) return false
        if (sizeBytes != other.sizeBytes) return false
        return true
    }

    public class Builder {
        public lateinit var downloadUrl: String

        public lateinit var name: String

        /**
         * Long cannot be lateinit, so notNull makes reading it before assignment throw instead.
         */
        public var sizeBytes: Long by Delegates.notNull()

        internal fun build(): LogFileInfo = LogFileInfo(
          downloadUrl = downloadUrl,
          name = name,
          sizeBytes = sizeBytes
        )
    }
}
