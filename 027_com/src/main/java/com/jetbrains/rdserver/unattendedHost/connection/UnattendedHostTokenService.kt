/*
 * Issues and checks a single-use connection token for the unattended host, with an optional mode
 * that needs no token. A random token is created lazily and kept in an atomic reference.
 * Verification compares it with the client's token and consumes it on success, recording that
 * client's fingerprint and id for later checks. Each change to the token or mode is signalled
 * through a replaying shared flow.
 */
package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.codeWithMe.ClientId
import com.intellij.idea.AppMode
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.application
import com.jetbrains.rdserver.startup.SecureClientData
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

@Service
class UnattendedHostTokenService {
    companion object {
        fun getInstance(): UnattendedHostTokenService = application.service()
        private val logger: Logger = logger<UnattendedHostTokenService>()
    }

    /**
     * With replay 1, new collectors get the latest signal at once, and DROP_OLDEST lets tryEmit
     * always succeed without suspending.
     */
    private val mutableTokenUpdatedFlow: MutableSharedFlow<Unit> = MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val tokenUpdatedFlow: SharedFlow<Unit> = mutableTokenUpdatedFlow

    private val currentTokenRef = AtomicReference<Token?>(null)
    /**
     * Once set, createOrGetSingleUseConnectionToken returns null and every verification passes.
     */
    private var noTokenMode = false
    private var lastClientFingerprintToUseValidToken: String? = null
    private var lastClientIdToUseValidToken: ClientId? = null

    /**
     * Replaces whatever token is current, including an unused generated one.
     */
    fun setLocalTestToken(token: String) {
        require(AppMode.isRemoteDevHost())
        currentTokenRef.set(Token(token))
        mutableTokenUpdatedFlow.tryEmit(Unit)
    }

    fun setNoTokenMode() {
        noTokenMode = true
        mutableTokenUpdatedFlow.tryEmit(Unit)
    }

    private fun createSingleUseConnectionToken(): Token {
        require(AppMode.isRemoteDevHost())
        val singleUseToken = UUID.randomUUID().toString()
        return Token(singleUseToken)
    }

    fun createOrGetSingleUseConnectionToken(): String? {
        require(AppMode.isRemoteDevHost())
        if (noTokenMode) return null
        currentTokenRef.get()?.let { return it.token }

        val newToken = createSingleUseConnectionToken()

        // compareAndExchange returns the value it found: null means newToken was installed,
        // otherwise another thread's token won and is returned instead, so concurrent callers get
        // the same token.
        val token = currentTokenRef.compareAndExchange(null, newToken)
        mutableTokenUpdatedFlow.tryEmit(Unit)

        return token?.token ?: newToken.token
    }


    fun verifySingleUseConnectionToken(data: SecureClientData): Boolean {
        if (noTokenMode) return true

        val currentSingleUseToken = currentTokenRef.get()
        val clientProvidedTokenBytes = data.singleUseToken?.toByteArray()
        if (currentSingleUseToken == null || clientProvidedTokenBytes == null) {
            return false
        }

        // MessageDigest.isEqual takes the same time wherever the arrays differ.
        return if (MessageDigest.isEqual(clientProvidedTokenBytes, currentSingleUseToken.tokenBytes)) {
            // Clears the token only if it is still the one just matched, so a consumed token
            // cannot be used again and the next request generates a fresh one.
            currentTokenRef.compareAndSet(currentSingleUseToken, null)
            mutableTokenUpdatedFlow.tryEmit(Unit)
            lastClientFingerprintToUseValidToken = data.clientFingerprint
            lastClientIdToUseValidToken = data.clientId
            true
        } else false
    }

    /**
     * Only the most recent successful verification is remembered, so an earlier client no longer
     * matches once another has joined.
     */
    fun hasClientUsedValidTokenPreviously(data: SecureClientData): Boolean = data.clientFingerprint == lastClientFingerprintToUseValidToken

    fun wasClientJoinedViaToken(client: ClientId): Boolean {
        // In no-token mode every client counts as having joined via token.
        return client == lastClientIdToUseValidToken || noTokenMode
    }
}
