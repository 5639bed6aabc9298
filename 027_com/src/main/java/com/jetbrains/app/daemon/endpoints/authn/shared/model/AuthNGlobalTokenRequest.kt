/*
 * Serializable token request holding an audience and an optional scope list, with a mutable
 * Builder that assembles it.
 */
package com.jetbrains.app.daemon.endpoints.authn.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthNGlobalTokenRequest(
    @SerialName("audience")
    val audience: String,
    @SerialName("scope")
    val scope: List<String>? = null,
) {
    class Builder() {
        /**
         * If audience is never set, build throws UninitializedPropertyAccessException.
         */
        lateinit var audience: String
        var scope: List<String>? = null

        internal fun build(): AuthNGlobalTokenRequest = AuthNGlobalTokenRequest(
            audience = audience,
            scope = scope
        )
    }

}
