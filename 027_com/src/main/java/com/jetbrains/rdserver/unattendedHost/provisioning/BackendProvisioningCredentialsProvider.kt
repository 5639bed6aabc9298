package com.jetbrains.rdserver.unattendedHost.provisioning

import com.google.gson.Gson
import java.nio.file.Files
import java.nio.file.Path

/**
 * Reads the access token from the credentials file and removes the file.
 *
 * The `finally` block removes the file even when parsing or validation fails.
 */
internal object BackendProvisioningCredentialsProvider {
  fun readAccessToken(credentialsFile: Path): String =
    try {
      val parsed = runCatching {
        Gson().fromJson(Files.readString(credentialsFile), Credentials::class.java)
      }.getOrElse { invalid("Invalid credentials file") }
      // Gson yields null for empty input; absent fields keep their defaults and fail here.
      if (parsed == null || parsed.version != 1 || parsed.accessToken.isBlank()) {
        invalid("Unsupported or empty credentials")
      }
      parsed.accessToken
    }
    finally {
      // Delete errors are swallowed so they never replace the returned token or thrown exception.
      runCatching { Files.deleteIfExists(credentialsFile) }
    }

  private fun invalid(message: String): Nothing =
    throw BackendProvisioningException(BackendProvisioningErrorCode.INVALID_INPUT, message)

  private data class Credentials(val version: Int = 0, val accessToken: String = "")
}
