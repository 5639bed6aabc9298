/*
 * Implements the internal daemon API as JSON POST calls over one injected Ktor HttpClient, each
 * going to its own fixed path under /internal. Every method runs inside handleExceptions, encodes
 * the request with that model's serializer through setJsonBody, and then passes the response to
 * throwOnError; only sshAskpass goes on to read the body. The class keeps no state besides the
 * client.
 */
package com.jetbrains.app.daemon.endpoints.system.client

import com.jetbrains.app.daemon.endpoints.runtime.client.handleExceptions
import com.jetbrains.app.daemon.endpoints.runtime.client.setJsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.throwOnError
import com.jetbrains.app.daemon.endpoints.system.shared.model.HandleUriRequest
import com.jetbrains.app.daemon.endpoints.system.shared.model.ShutdownRequest
import com.jetbrains.app.daemon.endpoints.system.shared.model.SshAskpassRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.http.HttpMethod

/**
 * The internal constructor limits creation to this module, where daemonInternalApi() builds an
 * instance from a DaemonClient.
 */
class DaemonInternalApiImpl internal constructor(private val httpClient: HttpClient) : DaemonInternalApi {
    @Suppress("UNUSED")
    public override suspend fun handleUri(request: HandleUriRequest): Unit =
        handleExceptions {
            val response =
                httpClient
                    .request {
                        method = HttpMethod.Post
                        url {
                            // Only the path is set here; the rest of the URL is left to the
                            // client.
                            encodedPath = "/internal/handleUri"
                        }
                        setJsonBody(request, HandleUriRequest.serializer())
                    }
            response.throwOnError()
        }

    @Suppress("UNUSED")
    public override suspend fun shutdown(request: ShutdownRequest): Unit =
        handleExceptions {
            val response =
                httpClient
                    .request {
                        method = HttpMethod.Post
                        url {
                            encodedPath = "/internal/shutdown"
                        }
                        setJsonBody(request, ShutdownRequest.serializer())
                    }
            response.throwOnError()
        }

    @Suppress("UNUSED")
    public override suspend fun sshAskpass(request: SshAskpassRequest): String =
        handleExceptions {
            val response =
                httpClient
                    .request {
                        method = HttpMethod.Post
                        url {
                            encodedPath = "/internal/sshAskpass"
                        }
                        setJsonBody(request, SshAskpassRequest.serializer())
                    }
            response.throwOnError()
            // The String return type supplies the type argument, and this line runs only after
            // throwOnError has returned.
            response.body()
        }
}
