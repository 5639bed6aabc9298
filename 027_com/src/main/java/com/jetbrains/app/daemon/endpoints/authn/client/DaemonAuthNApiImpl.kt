/*
 * Implements DaemonAuthNApi as thin HTTP calls to the /accounts/authn endpoints through one shared
 * HttpClient, keeping no other state. Each method builds a request with a fixed encoded path and
 * runs it inside handleExceptions. It calls throwOnError on the response before reading anything,
 * then decodes the JSON body with the serializer that matches its return type. Only the two token
 * methods send a JSON body, and login adds an optional force query parameter.
 */
package com.jetbrains.app.daemon.endpoints.authn.client

import com.jetbrains.app.daemon.endpoints.authn.shared.model.AuthNAccount
import com.jetbrains.app.daemon.endpoints.authn.shared.model.AuthNGlobalTokenRequest
import com.jetbrains.app.daemon.endpoints.authn.shared.model.AuthNOrganization
import com.jetbrains.app.daemon.endpoints.authn.shared.model.AuthNTokenRequest
import com.jetbrains.app.daemon.endpoints.authn.shared.model.AuthNTokenResponse
import com.jetbrains.app.daemon.endpoints.runtime.client.handleExceptions
import com.jetbrains.app.daemon.endpoints.runtime.client.jsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.jsonBodyOrNull
import com.jetbrains.app.daemon.endpoints.runtime.client.setJsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.throwOnError
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath
import kotlinx.serialization.builtins.ListSerializer

class DaemonAuthNApiImpl(private val httpClient: HttpClient) : DaemonAuthNApi {
    /**
     * The request is serialized as JSON with its own serializer. The result is nullable because
     * the body is decoded with jsonBodyOrNull.
     */
    override suspend fun globalToken(request: AuthNGlobalTokenRequest): AuthNTokenResponse? =
        handleExceptions {
            val response = httpClient.request {
                method = HttpMethod.Post
                url { encodedPath = "/accounts/authn/token/global" }
                setJsonBody(request, AuthNGlobalTokenRequest.serializer())
            }
            response.throwOnError()
            response.jsonBodyOrNull(AuthNTokenResponse.serializer())
        }

    override suspend fun login(
        force: Boolean?,
    ): AuthNAccount = handleExceptions {
        val response = httpClient.request {
            method = HttpMethod.Post
            url {
                encodedPath = "/accounts/authn/login"
                // The parameter is added only when force is non-null. So null sends no query
                // string, while true yields force=true.
                force?.let { parameters.append("force", it.toString()) }
            }
        }
        response.throwOnError()
        // Unlike the other readers, login decodes with jsonBody, and its return type is non-null.
        response.jsonBody(AuthNAccount.serializer())
    }

    /**
     * Only the response status is checked here; no response body is read.
     */
    override suspend fun logout() {
        handleExceptions {
            val response = httpClient.request {
                method = HttpMethod.Post
                url { encodedPath = "/accounts/authn/logout" }
            }
            response.throwOnError()
        }
    }

    override suspend fun organizations(): List<AuthNOrganization>? = handleExceptions {
        val response = httpClient.request {
            method = HttpMethod.Get
            url { encodedPath = "/accounts/authn/organizations" }
        }
        response.throwOnError()
        // The body is decoded as a JSON array, with ListSerializer wrapping the element
        // serializer.
        response.jsonBodyOrNull(
            ListSerializer(AuthNOrganization.serializer())
        )
    }

    override suspend fun session(): AuthNAccount? = handleExceptions {
        val response = httpClient.request {
            method = HttpMethod.Get
            url { encodedPath = "/accounts/authn/session" }
        }
        response.throwOnError()
        response.jsonBodyOrNull(AuthNAccount.serializer())
    }

    /**
     * This follows the same steps as globalToken but posts an AuthNTokenRequest to
     * /accounts/authn/token.
     */
    override suspend fun token(request: AuthNTokenRequest): AuthNTokenResponse? =
        handleExceptions {
            val response = httpClient.request {
                method = HttpMethod.Post
                url { encodedPath = "/accounts/authn/token" }
                setJsonBody(request, AuthNTokenRequest.serializer())
            }
            response.throwOnError()
            response.jsonBodyOrNull(AuthNTokenResponse.serializer())
        }
}
