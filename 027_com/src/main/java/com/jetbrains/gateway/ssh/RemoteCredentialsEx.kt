/*
 * Provides one shared logger, created when the object is first used.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.Logger

object RemoteCredentialsEx {
  val logger: Logger = Logger.getInstance(RemoteCredentialsEx::class.java)
}
