/*
 * Defines the deployment status messages, one serializable subtype per stage or outcome. The
 * interface is sealed and every subtype has a @SerialName, so kotlinx.serialization can encode any
 * status polymorphically. That name is written as the class discriminator, and a receiver uses it
 * to pick the matching subtype. Changing a SerialName changes the wire format.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface IjentDeploymentStatus {
    /**
     * As a data object with no properties, this encodes as the discriminator alone.
     */
    @Serializable
    @SerialName("not_started")
    data object NotStarted : IjentDeploymentStatus

    @Serializable
    @SerialName("found_local_installation")
    data class FoundLocalInstallation(
        val installationPath: String,
    ) : IjentDeploymentStatus

    @Serializable
    @SerialName("downloading_new_ijent")
    data class DownloadingNewIjent(
        val snapshotUrl: String,
    ) : IjentDeploymentStatus

    /**
     * No range is enforced on progress here, so any Double value serializes unchanged.
     */
    @Serializable
    @SerialName("downloading_local_snapshot")
    data class DownloadingLocalSnapshot(
        val snapshotPath: String,
        val progress: Double,
    ) : IjentDeploymentStatus

    @Serializable
    @SerialName("self_check_completed")
    data class SelfCheckCompleted(
        val version: String,
        val archString: String,
        val pid: Int,
    ) : IjentDeploymentStatus

    @Serializable
    @SerialName("successfully_deployed_ijent")
    data class SuccessfullyDeployedIjent(
        val remotePort: Int,
        val localProxyPort: Int,
    ) : IjentDeploymentStatus

    @Serializable
    @SerialName("failed_to_deploy_ijent")
    data class FailedToDeployIjent(
        val errorType: String,
        val message: String,
    ) : IjentDeploymentStatus

    @Serializable
    @SerialName("ijent_stopped")
    data class IjentStopped(
        val exitCode: Int,
    ) : IjentDeploymentStatus

    @Serializable
    @SerialName("reconnect_stopped")
    data class ReconnectStopped(
        val reason: String,
    ) : IjentDeploymentStatus
}
