/*
 * Holds a serializable request for warming a workspace snapshot, with value semantics written out
 * by hand instead of a data class. Equality and hashing both use all six properties, so requests
 * with equal values match in hash-based collections. The nested Builder collects values in mutable
 * fields, and build() passes them positionally to the constructor.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request to warm up a workspace snapshot. Only [repositoryUrl] is required; all other
 * fields are optional and omitted from the serialized form when null.
 */
@Serializable
class WarmupSnapshotRequest(
    @SerialName("repositoryUrl") val repositoryUrl: String,
    @SerialName("ref") val ref: String? = null,
    @SerialName("commitHash") val commitHash: String? = null,
    @SerialName("workspaceImageUrl") val workspaceImageUrl: String? = null,
    @SerialName("envConfigId") val envConfigId: String? = null,
    @SerialName("environmentConfigFallbackMode") val environmentConfigFallbackMode: EnvironmentConfigFallbackMode? = null,
) {
    /**
     * Prints every property in declaration order, with unset optional fields shown as null.
     */
    override fun toString(): String = buildString {
        append("WarmupSnapshotRequest(")
        append("repositoryUrl=$repositoryUrl, ")
        append("ref=$ref, ")
        append("commitHash=$commitHash, ")
        append("workspaceImageUrl=$workspaceImageUrl, ")
        append("envConfigId=$envConfigId, ")
        append("environmentConfigFallbackMode=$environmentConfigFallbackMode")
        append(")")
    }

    /**
     * Compares each property with ==, so two nulls count as equal, and an instance of any other
     * type is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WarmupSnapshotRequest) return false
        if (repositoryUrl != other.repositoryUrl) return false
        if (ref != other.ref) return false
        if (commitHash != other.commitHash) return false
        if (workspaceImageUrl != other.workspaceImageUrl) return false
        if (envConfigId != other.envConfigId) return false
        if (environmentConfigFallbackMode != other.environmentConfigFallbackMode) return false
        return true
    }

    /**
     * Folds the same six fields with multiplier 31, each null adding 0; with only repositoryUrl
     * set the result is its hash times 31^5, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = repositoryUrl.hashCode()
        result = 31 * result + (ref?.hashCode() ?: 0)
        result = 31 * result + (commitHash?.hashCode() ?: 0)
        result = 31 * result + (workspaceImageUrl?.hashCode() ?: 0)
        result = 31 * result + (envConfigId?.hashCode() ?: 0)
        result = 31 * result + (environmentConfigFallbackMode?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * Must be assigned before build(), since reading an unset lateinit property throws
         * UninitializedPropertyAccessException.
         */
        lateinit var repositoryUrl: String
        var ref: String? = null
        var commitHash: String? = null
        var workspaceImageUrl: String? = null
        var envConfigId: String? = null
        var environmentConfigFallbackMode: EnvironmentConfigFallbackMode? = null

        /**
         * Internal, so code outside this module reaches it only through the top-level lambda
         * function.
         */
        internal fun build(): WarmupSnapshotRequest =
            WarmupSnapshotRequest(
                repositoryUrl,
                ref,
                commitHash,
                workspaceImageUrl,
                envConfigId,
                environmentConfigFallbackMode,
            )
    }
}
