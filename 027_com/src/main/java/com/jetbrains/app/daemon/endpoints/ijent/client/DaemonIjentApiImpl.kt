/*
 * Implements the ijent calls over Ktor HTTP. Each method builds a POST request to a fixed path,
 * writes the request model as a JSON body, and executes it on the injected client. It passes the
 * response to throwOnError and then decodes the JSON body into the matching response type. The
 * whole exchange runs inside handleExceptions.
 */
package com.jetbrains.app.daemon.endpoints.ijent.client

import com.jetbrains.app.daemon.endpoints.ijent.shared.model.IjentDeployRequest
import com.jetbrains.app.daemon.endpoints.ijent.shared.model.IjentDeployResponse
import com.jetbrains.app.daemon.endpoints.ijent.shared.model.TerminateIjentSessionRequest
import com.jetbrains.app.daemon.endpoints.ijent.shared.model.TerminateIjentSessionResponse
import com.jetbrains.app.daemon.endpoints.runtime.client.handleExceptions
import com.jetbrains.app.daemon.endpoints.runtime.client.jsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.setJsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.throwOnError

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath

public class DaemonIjentApiImpl internal constructor(
  private val httpClient: HttpClient,
) : DaemonIjentApi {
  /**
   * The block's last expression, responseBody, becomes the value that handleExceptions gives back.
   */
  override suspend fun deploy(request: IjentDeployRequest): IjentDeployResponse = handleExceptions {
    val httpResponse: HttpResponse = HttpStatement(
      builder = HttpRequestBuilder().apply {
        method = HttpMethod.Post
        url {
          // Only the path is set here; the request gives no host or scheme.
          encodedPath = "/ijent/deploy"
        }
        setJsonBody(request, IjentDeployRequest.serializer())
      },
      client = httpClient,
    ).execute()

    // The error check runs before decoding, so it sees the response before any body parsing.
    httpResponse.throwOnError()

    val responseBody = httpResponse.jsonBody(serializer = IjentDeployResponse.serializer())
    responseBody
  }

  /**
   * Follows the same order as deploy (send, check, decode) with its own path and serializers.
   */
  override suspend fun terminateSession(request: TerminateIjentSessionRequest): TerminateIjentSessionResponse =
    handleExceptions {
      val httpResponse: HttpResponse = HttpStatement(
        builder = HttpRequestBuilder().apply {
          method = HttpMethod.Post
          url {
            encodedPath = "/ijent/terminateSession"
          }
          setJsonBody(request, TerminateIjentSessionRequest.serializer())
        },
        client = httpClient,
      ).execute()

      httpResponse.throwOnError()

      val responseBody = httpResponse.jsonBody(serializer = TerminateIjentSessionResponse.serializer())
      responseBody
    }
}
