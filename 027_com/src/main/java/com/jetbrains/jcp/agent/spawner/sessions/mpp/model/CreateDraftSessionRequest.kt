/*
 * Defines the deprecated serializable request that carries a repository URL, client info, and an
 * optional ref and commit hash, each serialized under its own property name. Value equality,
 * hashing and toString all cover the four fields. A Builder with an internal build() lets the
 * same-named factory function assemble instances.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @deprecated This schema is deprecated.
 */
@Deprecated(message = "This schema is deprecated.")
@Serializable
public class CreateDraftSessionRequest(
    @SerialName("repositoryUrl")
    public val repositoryUrl: String,
    @SerialName("clientInfo")
    public val clientInfo: ClientInfo,
    @SerialName("ref")
    public val ref: String? = null,
    @SerialName("commitHash")
    public val commitHash: String? = null,
) {
    override fun toString(): String = buildString {
        append("CreateDraftSessionRequest(")
        append("repositoryUrl=$repositoryUrl, ")
        append("clientInfo=$clientInfo, ")
        append("ref=$ref, ")
        append("commitHash=$commitHash")
        append(")")
    }

    /**
     * Two requests are equal only when all four fields match, and a null ref or commitHash matches
     * only another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateDraftSessionRequest) return false
        if (repositoryUrl != other.repositoryUrl) return false
        if (clientInfo != other.clientInfo) return false
        if (ref != other.ref) return false
        if (commitHash != other.commitHash) return false
        return true
    }

    /**
     * Folds the four fields together with multiplier 31 and hashes a null ref or commitHash as 0,
     * so equal requests hash alike.
     */
    override fun hashCode(): Int {
        var result = repositoryUrl.hashCode()
        result = 31 * result + clientInfo.hashCode()
        result = 31 * result + (ref?.hashCode() ?: 0)
        result = 31 * result + (commitHash?.hashCode() ?: 0)
        return result
    }

    public class Builder {
        /**
         * If build() reads this before it has been assigned, it throws
         * UninitializedPropertyAccessException, and clientInfo behaves the same way.
         */
        public lateinit var repositoryUrl: String

        public lateinit var clientInfo: ClientInfo

        public var ref: String? = null

        public var commitHash: String? = null

        internal fun build(): CreateDraftSessionRequest = CreateDraftSessionRequest(
            repositoryUrl = repositoryUrl,
            clientInfo = clientInfo,
            ref = ref,
            commitHash = commitHash
        )
    }
}
