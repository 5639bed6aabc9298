/*
 * Implements DaemonRemDevApi over a Ktor HttpClient. Each method POSTs its request as JSON to a
 * fixed /remDev path, checks the status with throwOnError, and then decodes the JSON body with the
 * matching response serializer. All three bodies run inside handleExceptions, so whatever it does
 * applies alike to sending, the status check and decoding. No state is kept beyond the injected
 * client, and calls may happen in any order.
 */
package com.jetbrains.app.daemon.endpoints.remDev.client

import com.jetbrains.app.daemon.endpoints.remDev.shared.model.DeploymentCommandResponse
import com.jetbrains.app.daemon.endpoints.remDev.shared.model.PrepareEnvironmentRequest
import com.jetbrains.app.daemon.endpoints.remDev.shared.model.PrepareEnvironmentResponse
import com.jetbrains.app.daemon.endpoints.remDev.shared.model.RetryDeploymentRequest
import com.jetbrains.app.daemon.endpoints.remDev.shared.model.StartDeploymentRequest
import com.jetbrains.app.daemon.endpoints.remDev.shared.model.StartDeploymentResponse
import com.jetbrains.app.daemon.endpoints.runtime.client.handleExceptions
import com.jetbrains.app.daemon.endpoints.runtime.client.jsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.setJsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.throwOnError

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath

/**
 * Only the encoded path is set per request, so scheme, host and port come from the injected
 * client's defaults.
 */
class DaemonRemDevApiImpl(
    private val httpClient: HttpClient
) : DaemonRemDevApi {
    override suspend fun prepareEnvironment(request: PrepareEnvironmentRequest): PrepareEnvironmentResponse =
        handleExceptions {
            val httpResponse = httpClient.request {
                method = HttpMethod.Post
                url {
                    // The encodedPath value is used as written, with no percent-encoding, so it
                    // must already be a valid encoded path.
                    encodedPath = "/remDev/prepareEnvironment"
                }
                setJsonBody(request, PrepareEnvironmentRequest.serializer())
            }
            // This check runs before decoding, so an error response is never parsed as the success
            // model.
            httpResponse.throwOnError()
            httpResponse.jsonBody(PrepareEnvironmentResponse.serializer())
        }

    override suspend fun retryDeployment(request: RetryDeploymentRequest): DeploymentCommandResponse =
        handleExceptions {
            val httpResponse = httpClient.request {
                method = HttpMethod.Post
                url {
                    encodedPath = "/remDev/retryDeployment"
                }
                setJsonBody(request, RetryDeploymentRequest.serializer())
            }
            httpResponse.throwOnError()
            httpResponse.jsonBody(DeploymentCommandResponse.serializer())
        }

    override suspend fun startDeployment(request: StartDeploymentRequest): StartDeploymentResponse =
        handleExceptions {
            val httpResponse = httpClient.request {
                method = HttpMethod.Post
                url {
                    encodedPath = "/remDev/startDeployment"
                }
                setJsonBody(request, StartDeploymentRequest.serializer())
            }
            httpResponse.throwOnError()
            // This decodes with StartDeploymentResponse.Serializer, not serializer() as the other
            // two methods do.
            httpResponse.jsonBody(StartDeploymentResponse.Serializer)
        }
}
