package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * It is also possible to provide sessionUpdateToken - the token the host needs to update session state.
 */
@Serializable
data class RemoveSessionRequest(
  override val hostFingerprint: String,
  override val sessionUpdateToken: String? = null,
) : HostFingerprintAndSessionUpdateTokenProvider
