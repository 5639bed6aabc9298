/*
 * DeployException is a runtime exception that carries a user-facing message and a list of
 * diagnostic providers. When the cause is also a DeployException, that cause's providers are
 * appended to the new ones, so a chain of wrappers collects every fix. The decorate helpers run a
 * block and rethrow any failure as a DeployException with an optional message prefix. Cancellation
 * failures are the exception to this and pass through unchanged.
 */
package com.jetbrains.gateway.ssh.deploy

import com.intellij.util.Futures
import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticProvider
import org.jetbrains.annotations.Nls

class DeployException : RuntimeException {
  override val message: @Nls String
  val fixProviders: List<DeployDiagnosticProvider>

  constructor(
    @Nls message: String,
    cause: Throwable? = null,
    fixProviders: List<DeployDiagnosticProvider>,
  ) : super(message, cause) {
    this.message = message
    val parentDeployExceptionIfExist = cause as? DeployException
    // The providers are ordered with the outer ones first. For example, own providers [A] and a
    // cause holding [B, C] give [A, B, C]. Only the direct cause is read, but that cause already
    // holds its own chain.
    this.fixProviders = fixProviders + (parentDeployExceptionIfExist?.fixProviders ?: listOf())
  }

  constructor(
    @Nls message: String,
    cause: Throwable? = null,
    fixProvider: DeployDiagnosticProvider? = null,
  ) : this(message, cause, listOfNotNull(fixProvider))

  companion object {
    inline fun <T> decorate(
      fixers: List<DeployDiagnosticProvider>? = null,
      @Nls newError: String? = null,
      block: () -> T,
    ): T {
      try {
        return block()
      }
      catch (ex: DeployException) {
        // The cause's providers are merged in by the primary constructor, so passing only the new
        // fixers here still keeps the earlier ones.
        throw DeployException(composeErrorMessages(ex, newError), ex, fixers ?: emptyList())
      }
      catch (ex: Throwable) {
        // Any exception that Futures.isCancellation reports as a cancellation is rethrown as it
        // is, so callers still see a cancellation.
        if (Futures.isCancellation(ex)) throw ex
        throw DeployException(composeErrorMessages(ex, newError), ex, fixers ?: emptyList())
      }
    }

    inline fun <T> decorate(
      fixer: DeployDiagnosticProvider? = null,
      @Nls newError: String? = null,
      block: () -> T,
    ): T {
      val fixers = fixer?.let { listOf(it) }
      try {
        return block()
      }
      catch (ex: DeployException) {
        throw DeployException(composeErrorMessages(ex, newError), ex, fixers ?: emptyList())
      }
      catch (ex: Throwable) {
        if (Futures.isCancellation(ex)) throw ex
        throw DeployException(composeErrorMessages(ex, newError), ex, fixers ?: emptyList())
      }
    }

    fun composeErrorMessages(oldException: DeployException, @Nls newError: String?): @Nls String {
      if (newError == null) {
        return oldException.message
      }
      else {
        return "$newError: ${oldException.message}"
      }
    }

    // A null cause message falls back to the prefix alone, and to an empty string when there is no
    // prefix. For example, prefix "Upload failed" with a null message gives "Upload failed".
    fun composeErrorMessages(oldException: Throwable, @Nls newError: String?): @Nls String {
      return if (newError == null) {
        oldException.message ?: ""
      }
      else {
        val oldMessage = oldException.message
        if (oldMessage == null) newError else "$newError: $oldMessage"
      }
    }
  }
}
