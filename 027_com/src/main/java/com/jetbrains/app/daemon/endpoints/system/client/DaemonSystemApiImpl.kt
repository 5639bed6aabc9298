/*
 * Calls the daemon's system endpoints over the shared HttpClient. Each method sets the HTTP method
 * and the encoded path, attaches a JSON body where one is sent, and calls throwOnError on the
 * response. The two reads then decode the JSON answer. Every call runs inside handleExceptions.
 */
package com.jetbrains.app.daemon.endpoints.system.client

import com.jetbrains.app.daemon.endpoints.runtime.client.handleExceptions
import com.jetbrains.app.daemon.endpoints.runtime.client.jsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.setJsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.throwOnError
import com.jetbrains.app.daemon.endpoints.system.shared.model.JetBrainsAppDiscoveryRequest
import com.jetbrains.app.daemon.endpoints.system.shared.model.LoggerLevels
import com.jetbrains.app.daemon.endpoints.system.shared.model.StatusResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath

/**
 * Internal constructor: outside this module, instances come from DaemonClient.daemonSystemApi().
 */
class DaemonSystemApiImpl internal constructor(private val httpClient: HttpClient) : DaemonSystemApi {
    /**
     * The response body is not read; only the status check runs.
     */
    override suspend fun appDiscover(request: JetBrainsAppDiscoveryRequest): Unit =
        handleExceptions {
            httpClient.request {
                method = HttpMethod.Post
                url {
                    // encodedPath is taken as already encoded, so the path string goes out exactly
                    // as written.
                    encodedPath = "/system/appDiscover"
                }
                setJsonBody(request, JetBrainsAppDiscoveryRequest.serializer())
            }.throwOnError()
        }

    override suspend fun getLoggerLevels(): LoggerLevels =
        handleExceptions {
            val response = httpClient.request {
                method = HttpMethod.Get
                url {
                    encodedPath = "/system/loggerLevels"
                }
            }
            response.throwOnError()
            response.jsonBody(LoggerLevels.serializer())
        }

    override suspend fun setLoggerLevels(request: LoggerLevels): Unit =
        handleExceptions {
            httpClient.request {
                // Uses the same path as getLoggerLevels with the same LoggerLevels shape, so a
                // value read there can be changed and written back.
                method = HttpMethod.Put
                url {
                    encodedPath = "/system/loggerLevels"
                }
                setJsonBody(request, LoggerLevels.serializer())
            }.throwOnError()
        }

    override suspend fun status(): StatusResponse =
        handleExceptions {
            val response = httpClient.request {
                method = HttpMethod.Get
                url {
                    encodedPath = "/system/status"
                }
            }
            response.throwOnError()
            response.jsonBody(StatusResponse.serializer())
        }
}
