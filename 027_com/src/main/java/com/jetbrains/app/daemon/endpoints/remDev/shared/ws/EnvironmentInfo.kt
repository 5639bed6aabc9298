/*
 * Describes a remote environment as a sealed set of variants, and EnvironmentInfoSerializer picks
 * the variant when the value is read or written.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = EnvironmentInfoSerializer::class)
sealed interface EnvironmentInfo {

    @Serializable
    @SerialName("ssh")
    data class SshEnvironmentInfo(
        val userName: String?,
        val hostName: String,
        val port: Int?,
    ) : EnvironmentInfo

    /**
     * Holds whatever object arrived under a type it does not recognize, left untouched.
     */
    @Serializable(with = EnvironmentInfoUnknownSerializer::class)
    @SerialName("unknown")
    data class Unknown(
        val data: JsonObject,
    ) : EnvironmentInfo
}
