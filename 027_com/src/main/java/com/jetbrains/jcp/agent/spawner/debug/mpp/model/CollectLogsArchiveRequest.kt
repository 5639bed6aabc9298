/*
 * Defines a serializable request value with three nullable string fields, value-based equality and
 * hashing, and a mutable builder whose fields start at null. The top-level function of the same
 * name runs a configuration block on a fresh builder and then calls its internal build, so code
 * outside the module creates instances through that block or the constructor.
 */
package com.jetbrains.jcp.agent.spawner.debug.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for collecting a logs archive.
 *
 * All three fields are optional and are omitted from the encoded form when null.
 */
@Serializable
class CollectLogsArchiveRequest(
    @SerialName("email")
    val email: String? = null,
    @SerialName("orgName")
    val orgName: String? = null,
    @SerialName("airWebVersion")
    val airWebVersion: String? = null,
) {
    override fun toString(): String = buildString {
        append("CollectLogsArchiveRequest(")
        append("email=$email, ")
        append("orgName=$orgName, ")
        append("airWebVersion=$airWebVersion")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CollectLogsArchiveRequest) return false
        if (email != other.email) return false
        if (orgName != other.orgName) return false
        if (airWebVersion != other.airWebVersion) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field hashes as 0, and each later field is folded in as 31 times the running
        // result plus its hash, so a request with all three fields null hashes to 0.
        var result = email?.hashCode() ?: 0
        result = 31 * result + (orgName?.hashCode() ?: 0)
        result = 31 * result + (airWebVersion?.hashCode() ?: 0)
        return result
    }

    class Builder {
        var email: String? = null
        var orgName: String? = null
        var airWebVersion: String? = null

        /**
         * Builder fields that the block never sets are passed on as null, so an empty block gives
         * a request equal to CollectLogsArchiveRequest().
         */
        internal fun build(): CollectLogsArchiveRequest = CollectLogsArchiveRequest(email, orgName, airWebVersion)
    }
}

/** Builds a [CollectLogsArchiveRequest] with the builder DSL. */
fun CollectLogsArchiveRequest(block: CollectLogsArchiveRequest.Builder.() -> Unit): CollectLogsArchiveRequest {
    val builder = CollectLogsArchiveRequest.Builder()
    builder.block()
    return builder.build()
}
