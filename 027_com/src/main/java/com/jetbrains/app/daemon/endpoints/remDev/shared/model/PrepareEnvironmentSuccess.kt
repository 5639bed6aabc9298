/*
 * Models the success reply to environment preparation, holding a listen-on value, an auth token
 * and the host OS, serialized under the name success as a PrepareEnvironmentResponse. The three
 * fields decide equality and hashing. The nested Builder supplies the inline factory in the Kt
 * file.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("success")
@JsonClassDiscriminator("type")
public class PrepareEnvironmentSuccess(
    @SerialName("listenOn")
    public val listenOn: String,
    @SerialName("authToken")
    public val authToken: String,
    @SerialName("hostOs")
    public val hostOs: HostOs,
) : PrepareEnvironmentResponse {
    override fun toString(): String =
        "PrepareEnvironmentSuccess(" + "listenOn=" + listenOn + ", " + "authToken=" + authToken + ", " +
                "hostOs=" + hostOs + ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrepareEnvironmentSuccess) return false
        if (listenOn != other.listenOn) return false
        if (authToken != other.authToken) return false
        if (hostOs != other.hostOs) return false
        return true
    }

    override fun hashCode(): Int {
        var result = listenOn.hashCode()
        result = 31 * result + authToken.hashCode()
        // Folds three hashes as 31·(31·a + b) + c, so field hashes 1, 2 and 3 give 31·33 + 3 =
        // 1026.
        result = 31 * result + hostOs.hashCode()
        return result
    }

    public class Builder {
        public lateinit var listenOn: String

        public lateinit var authToken: String

        public lateinit var hostOs: HostOs

        /**
         * Published for the inline factory; throws UninitializedPropertyAccessException if any of
         * the three properties was never assigned.
         */
        @PublishedApi
        internal fun build(): PrepareEnvironmentSuccess = PrepareEnvironmentSuccess(
            listenOn = listenOn,
            authToken = authToken,
            hostOs = hostOs,
        )
    }
}
