/*
 * Represents a successful connect reply as a serializable ConnectResponse holding one connection
 * handle; equality, hashing and text all come from that handle alone.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("success")
@JsonClassDiscriminator("type")
class ConnectSuccess(
    @SerialName("connectionHandle")
    val connectionHandle: String
)  : ConnectResponse {
    override fun toString(): String = buildString {
        append("ConnectSuccess(")
        append("connectionHandle=$connectionHandle")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectSuccess) return false
        if (connectionHandle != other.connectionHandle) return false
        return true
    }

    /**
     * Uses only the handle, as equals does, so two replies with handle "h1" are equal and hash
     * alike.
     */
    override fun hashCode(): Int {
        val result = connectionHandle.hashCode()
        return result
    }

    class Builder {
        /**
         * If the builder block never sets this, build() throws
         * UninitializedPropertyAccessException.
         */
        lateinit var connectionHandle: String

        internal fun build(): ConnectSuccess {
            return ConnectSuccess(connectionHandle)
        }

    }
}
