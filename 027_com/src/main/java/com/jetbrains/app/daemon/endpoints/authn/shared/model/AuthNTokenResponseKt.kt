/*
 * Creates a fresh Builder, runs block on it and returns the built response, so block must set
 * accessToken.
 */
package com.jetbrains.app.daemon.endpoints.authn.shared.model

fun AuthNTokenResponse(block: AuthNTokenResponse.Builder.() -> Unit): AuthNTokenResponse {
    val builder = AuthNTokenResponse.Builder()
    builder.block()
    return builder.build()
}
