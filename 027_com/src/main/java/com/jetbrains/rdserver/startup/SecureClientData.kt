package com.jetbrains.rdserver.startup

import com.intellij.codeWithMe.ClientId

/**
 * What the host knows of a connecting client from its secure channel: its id (`<fingerprint>-…`), the fingerprint of its
 * certificate, the user's name, when its credentials were issued (a later issue replaces an older connection group of the
 * same fingerprint) and the single-use join token it presents, if any.
 */
class SecureClientData(
  val clientId: ClientId,
  val clientFingerprint: String,
  val userName: String,
  val issuedOn: Long,
  val singleUseToken: String?,
)
