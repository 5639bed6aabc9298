/*
 * Client for the daemon's SSH endpoints. Each of the five methods sends its request as a JSON POST
 * to a fixed path and decodes the reply into the matching response type. All calls share the one
 * injected HttpClient and keep no other state between them. Every body runs inside
 * handleExceptions, calls throwOnError on the response, and then decodes it with jsonBody.
 */
package com.jetbrains.app.daemon.endpoints.ssh.client

import com.jetbrains.app.daemon.endpoints.runtime.client.handleExceptions
import com.jetbrains.app.daemon.endpoints.runtime.client.jsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.setJsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.throwOnError
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.CloseInputRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.CloseInputResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.SetCommandKeepAliveRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.SetCommandKeepAliveResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.TerminateCommandRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.TerminateCommandResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.encodedPath

/**
 * Only the encoded path is set on each request, so the scheme, host and port of every call are
 * left to the HttpClient passed in.
 */
class DaemonSshApiImpl(private val httpClient: HttpClient) : DaemonSshApi {
    override suspend fun closeInput(request: CloseInputRequest): CloseInputResponse = handleExceptions {
        val response: HttpResponse = httpClient.post {
            url {
                // encodedPath is taken as already percent-encoded, so any path written here must
                // stay a valid encoded path.
                encodedPath = "/ssh/closeInput"
            }
            setJsonBody(request, CloseInputRequest.Companion.serializer())
        }
        // The status check runs before decoding, so jsonBody is reached only after throwOnError
        // has returned.
        response.throwOnError()
        response.jsonBody(CloseInputResponse.serializer())
    }

    override suspend fun connect(request: ConnectRequest): ConnectResponse = handleExceptions {
        val response: HttpResponse = httpClient.post {
            url {
                encodedPath = "/ssh/connect"
            }
            setJsonBody(request, ConnectRequest.Companion.serializer())
        }
        response.throwOnError()
        response.jsonBody(ConnectResponse.serializer())
    }

    override suspend fun executeCommand(request: ExecuteCommandRequest): ExecuteCommandResponse = handleExceptions {
        val response: HttpResponse = httpClient.post {
            url {
                // The execute and terminate routes differ from their method names, so renaming a
                // method leaves its route unchanged.
                encodedPath = "/ssh/execute"
            }
            setJsonBody(request, ExecuteCommandRequest.Companion.serializer())
        }
        response.throwOnError()
        response.jsonBody(ExecuteCommandResponse.serializer())
    }

    override suspend fun setCommandKeepAlive(request: SetCommandKeepAliveRequest): SetCommandKeepAliveResponse = handleExceptions {
        val response: HttpResponse = httpClient.post {
            url {
                encodedPath = "/ssh/setCommandKeepAlive"
            }
            setJsonBody(request, SetCommandKeepAliveRequest.Companion.serializer())
        }
        response.throwOnError()
        response.jsonBody(SetCommandKeepAliveResponse.serializer())
    }

    override suspend fun terminateCommand(request: TerminateCommandRequest): TerminateCommandResponse = handleExceptions {
        val response: HttpResponse = httpClient.post {
            url {
                encodedPath = "/ssh/terminate"
            }
            setJsonBody(request, TerminateCommandRequest.Companion.serializer())
        }
        // The order is the same as the other calls, check then decode. Its request and response
        // serializers must match what the server uses for this path.
        response.throwOnError()
        response.jsonBody(TerminateCommandResponse.serializer())
    }
}
