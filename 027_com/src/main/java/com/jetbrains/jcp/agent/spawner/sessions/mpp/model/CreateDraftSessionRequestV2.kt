/*
 * Defines a serializable request that holds only client info, with equality, hash and text form
 * all based on that one field. Its Builder is filled by the same-named factory function.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class CreateDraftSessionRequestV2(
    @SerialName("clientInfo")
    public val clientInfo: ClientInfo,
) {
    override fun toString(): String = buildString {
        append("CreateDraftSessionRequestV2(")
        append("clientInfo=$clientInfo")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateDraftSessionRequestV2) return false
        if (clientInfo != other.clientInfo) return false
        return true
    }

    /**
     * The hash is just clientInfo's hash, which matches equals comparing only that field.
     */
    override fun hashCode(): Int {
        val result = clientInfo.hashCode()
        return result
    }

    public class Builder {
        /**
         * Must be assigned in the factory block, or build() throws
         * UninitializedPropertyAccessException.
         */
        public lateinit var clientInfo: ClientInfo

        internal fun build(): CreateDraftSessionRequestV2 = CreateDraftSessionRequestV2(
            clientInfo = clientInfo
        )
    }
}
