/*
 * Describes an SSH deployment target that is serialized under the "ssh" name as a
 * DeploymentTarget. The nested Builder gathers the fields, and build() produces the immutable
 * value.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Deployment to remote hosts via SSH connection handle
 */
@Serializable
@SerialName("ssh")
data class SshDeploymentTarget(
    @SerialName("connectionHandle")
    val connectionHandle: String,
    @SerialName("projectPath")
    val projectPath: String? = null,
) : DeploymentTarget {
    class Builder {
        /**
         * If this is never assigned, build() throws UninitializedPropertyAccessException;
         * projectPath can stay null.
         */
        lateinit var connectionHandle: String
        var projectPath: String? = null

        internal fun build(): SshDeploymentTarget {
            return SshDeploymentTarget(
                connectionHandle = connectionHandle,
                projectPath = projectPath
            )
        }
    }
}
