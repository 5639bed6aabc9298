package com.jetbrains.app.daemon.endpoints.authn.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in account; only its id is read here (clientJson skips the other keys).
 */
@Serializable
data class AuthNAccount(
    @SerialName("id")
    val id: String,
)
