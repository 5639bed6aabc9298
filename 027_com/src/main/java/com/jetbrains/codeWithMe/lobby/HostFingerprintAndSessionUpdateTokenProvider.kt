package com.jetbrains.codeWithMe.lobby

/**
 * A request about one host's session: the host's fingerprint, and the token that lets the host update the
 * session's state where it has one.
 */
interface HostFingerprintAndSessionUpdateTokenProvider {
  val hostFingerprint: String
  val sessionUpdateToken: String?
}
