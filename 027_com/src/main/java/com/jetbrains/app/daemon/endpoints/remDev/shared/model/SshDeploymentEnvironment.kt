/*
 * Holds a serializable SSH host with an optional user name and port. Its Builder collects the
 * fields mutably, and build() copies them into the immutable data class.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SshDeploymentEnvironment(
    @SerialName("hostName")
    val hostName: String,
    @SerialName("userName")
    val userName: String? = null,
    @SerialName("port")
    val port: Int? = null,
) {
    class Builder {
        /**
         * Must be assigned before build() is called, or build() throws
         * UninitializedPropertyAccessException.
         */
        lateinit var hostName: String
        var userName: String? = null
        var port: Int? = null

        internal fun build(): SshDeploymentEnvironment {
            return SshDeploymentEnvironment(
                hostName = hostName,
                userName = userName,
                port = port
            )
        }
    }
}
