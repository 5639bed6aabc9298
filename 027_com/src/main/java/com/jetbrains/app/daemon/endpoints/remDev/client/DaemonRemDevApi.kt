/*
 * Declares the suspend contract for three remDev daemon operations. Each operation takes one
 * serializable request model and returns one response model. Callers get an implementation from
 * daemonRemDevApi.
 */
package com.jetbrains.app.daemon.endpoints.remDev.client

import com.jetbrains.app.daemon.endpoints.remDev.shared.model.DeploymentCommandResponse
import com.jetbrains.app.daemon.endpoints.remDev.shared.model.PrepareEnvironmentRequest
import com.jetbrains.app.daemon.endpoints.remDev.shared.model.PrepareEnvironmentResponse
import com.jetbrains.app.daemon.endpoints.remDev.shared.model.RetryDeploymentRequest
import com.jetbrains.app.daemon.endpoints.remDev.shared.model.StartDeploymentRequest
import com.jetbrains.app.daemon.endpoints.remDev.shared.model.StartDeploymentResponse

interface DaemonRemDevApi {
    suspend fun prepareEnvironment(request: PrepareEnvironmentRequest): PrepareEnvironmentResponse

    /**
     * Returns the general DeploymentCommandResponse rather than a type specific to retry.
     */
    suspend fun retryDeployment(request: RetryDeploymentRequest): DeploymentCommandResponse

    suspend fun startDeployment(request: StartDeploymentRequest): StartDeploymentResponse
}
