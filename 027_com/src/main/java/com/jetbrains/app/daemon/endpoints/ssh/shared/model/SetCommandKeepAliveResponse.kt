/*
 * Carries a single serializable success flag, with equality and hashing based on that flag alone.
 * A Builder fills it in, and the lambda function in SetCommandKeepAliveResponseKt is the public
 * route to that Builder.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
class SetCommandKeepAliveResponse(
    @SerialName("success")
    val success: Boolean
) {
    class Builder {
        /**
         * If success is never assigned, build throws rather than returning false.
         */
        var success: Boolean by Delegates.notNull()
        internal fun build(): SetCommandKeepAliveResponse {
            return SetCommandKeepAliveResponse(success)
        }
    }

    override fun toString(): String {
        return buildString {
            append("SetCommandKeepAliveResponse(")
            append("success=").append(success)
            append(")")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetCommandKeepAliveResponse) return false
        if (success != other.success) return false
        return true
    }

    override fun hashCode(): Int {
        var result = success.hashCode()
        return result
    }
}
