/*
 * Helpers that copy an exception with plugin results attached, detect loopback hosts and throw
 * INVALID_INPUT.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

internal fun BackendProvisioningException.withPluginResults(results: List<BackendPluginProvisioningResult>): BackendProvisioningException =
  BackendProvisioningException(code, message.orEmpty(), cause, results)

/**
 * Accepts localhost, ::1 with or without brackets, and 127.x.y.z with decimal parts 0..255; 127.1
 * fails.
 */
internal fun String.isLoopbackHost(): Boolean =
  equals("localhost", ignoreCase = true) ||
    removeSurrounding("[", "]") == "::1" ||
    split('.').let { parts ->
      parts.size == 4 &&
        parts.first() == "127" &&
        parts.all { part -> part.isNotEmpty() && part.all(Char::isDigit) && part.toIntOrNull() in 0..255 }
    }

internal fun invalid(message: String): Nothing =
  throw BackendProvisioningException(BackendProvisioningErrorCode.INVALID_INPUT, message)
