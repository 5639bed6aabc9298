/*
 * Describes the calling client as a serializable class with hand-written value semantics.
 * toString, equals and hashCode all cover the same three fields, and the nested Builder collects
 * them as mutable properties until build() constructs an instance.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The calling client (the sessions API's counterpart of the tasks API's CreateTaskRequestClientInfo).
 * clientName and clientVersion are required, so decoding fails if either is absent; a missing
 * clientTitle becomes null.
 */
@Serializable
class ClientInfo(
    @SerialName("clientName")
    val clientName: String,
    @SerialName("clientVersion")
    val clientVersion: String,
    @SerialName("clientTitle")
    val clientTitle: String? = null
) {
    /**
     * Every field is printed, and a null clientTitle shows as null, e.g. ClientInfo(clientName=a,
     * clientVersion=1, clientTitle=null).
     */
    override fun toString(): String = buildString {
        append("ClientInfo(")
        append("clientName=$clientName, ")
        append("clientVersion=$clientVersion, ")
        append("clientTitle=$clientTitle")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientInfo) return false
        if (clientName != other.clientName) return false
        if (clientVersion != other.clientVersion) return false
        if (clientTitle != other.clientTitle) return false
        return true
    }

    /**
     * Computes 31*(31*hash(clientName)+hash(clientVersion))+hash(clientTitle), with a null title
     * counting as 0, so instances that equals matches hash alike.
     */
    override fun hashCode(): Int {
        var result = clientName.hashCode()
        result = 31 * result + clientVersion.hashCode()
        result = 31 * result + (clientTitle?.hashCode() ?: 0)
        return result
    }

    class Builder {
        lateinit var clientName: String
        lateinit var clientVersion: String
        var clientTitle: String? = null
        /**
         * clientName and clientVersion must both be set first; reading an unset lateinit property
         * throws UninitializedPropertyAccessException.
         */
        internal fun build(): ClientInfo {
            return ClientInfo(
                clientName = clientName,
                clientVersion = clientVersion,
                clientTitle = clientTitle
            )
        }
    }
}
