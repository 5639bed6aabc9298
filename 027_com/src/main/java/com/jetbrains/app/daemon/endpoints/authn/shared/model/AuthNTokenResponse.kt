/*
 * Carries a returned access token and an optional expiresIn, which stays null when the JSON omits
 * it. Equality and hashing compare both fields. The Builder collects them before build creates the
 * response.
 */
package com.jetbrains.app.daemon.endpoints.authn.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class AuthNTokenResponse(@SerialName("accessToken") val accessToken: String, @SerialName("expiresIn") val expiresIn: Long? = null) {
    override fun toString(): String = buildString {
        append("AuthNTokenResponse(")
        append("accessToken=$accessToken, ")
        append("expiresIn=$expiresIn")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthNTokenResponse) return false
        if (accessToken != other.accessToken) return false
        if (expiresIn != other.expiresIn) return false
        return true
    }

    override fun hashCode(): Int {
        var result = accessToken.hashCode()
        result = 31 * result + (expiresIn?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * This field must be assigned before build is called, because reading an unset lateinit
         * field throws.
         */
        lateinit var accessToken: String

        var expiresIn: Long? = null

        /**
         * Being internal, build can only be reached from within this module, for example by the
         * block-taking factory function.
         */
        internal fun build(): AuthNTokenResponse =
            AuthNTokenResponse(accessToken, expiresIn)
    }
}
