package com.jetbrains.rdserver.unattendedHost.connection

/**
 * A join token of the unattended host, with its bytes for the constant-time comparison.
 */
internal class Token(val token: String) {
  val tokenBytes: ByteArray = token.toByteArray()
}
