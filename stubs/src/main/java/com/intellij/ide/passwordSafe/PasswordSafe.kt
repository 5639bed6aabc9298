// Stand-in for the IDE host: the password safe, kept in memory for the session.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import java.util.concurrent.ConcurrentHashMap

open class PasswordSafe {
  private val credentials = ConcurrentHashMap<String, Credentials>()

  open fun get(attributes: CredentialAttributes): Credentials? = credentials[attributes.serviceName]

  open operator fun set(attributes: CredentialAttributes, credentials: Credentials?) {
    if (credentials == null) this.credentials.remove(attributes.serviceName) else this.credentials[attributes.serviceName] = credentials
  }

  /** Whether a login dialog offers to remember a password by default. */
  open var isRememberPasswordByDefault: Boolean = true

  /** Kept in memory only (as here): nothing is stored across sessions. */
  open val isMemoryOnly: Boolean get() = true

  companion object {
    @JvmStatic
    val instance: PasswordSafe = PasswordSafe()

    /** The same instance, for Kotlin callers that call the getter by its name. */
    @JvmStatic
    @JvmName("getInstanceByCall")
    fun getInstance(): PasswordSafe = instance
  }
}
