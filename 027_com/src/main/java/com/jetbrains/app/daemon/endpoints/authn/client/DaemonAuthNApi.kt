package com.jetbrains.app.daemon.endpoints.authn.client

import com.jetbrains.app.daemon.endpoints.authn.shared.model.AuthNAccount
import com.jetbrains.app.daemon.endpoints.authn.shared.model.AuthNGlobalTokenRequest
import com.jetbrains.app.daemon.endpoints.authn.shared.model.AuthNOrganization
import com.jetbrains.app.daemon.endpoints.authn.shared.model.AuthNTokenRequest
import com.jetbrains.app.daemon.endpoints.authn.shared.model.AuthNTokenResponse
import com.jetbrains.daemon.client.DaemonClient

/**
 * The daemon's account calls: sign in and out, the current session, tokens and organizations.
 */
interface DaemonAuthNApi {
    suspend fun globalToken(request: AuthNGlobalTokenRequest): AuthNTokenResponse?

    suspend fun login(force: Boolean? = null): AuthNAccount

    suspend fun logout()

    suspend fun organizations(): List<AuthNOrganization>?

    suspend fun session(): AuthNAccount?

    suspend fun token(request: AuthNTokenRequest): AuthNTokenResponse?
}

/**
 * Each call builds a new wrapper over this client's apiHttpClient.
 */
fun DaemonClient.daemonAuthNApi(): DaemonAuthNApi = DaemonAuthNApiImpl(apiHttpClient)
