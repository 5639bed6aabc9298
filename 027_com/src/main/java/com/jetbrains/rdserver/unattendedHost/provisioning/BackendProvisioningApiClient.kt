/*
 * Talks to an IDE Services server over HttpURLConnection: it posts the IDE environment to get a
 * provisioning configuration, and it downloads plugin archives into a target directory. Both
 * public calls go through sendWithRetries, which opens a connection, retries network errors and
 * 5xx responses, and hands the final response to a caller-supplied handler. Plugin downloads run
 * their own redirect loop around that helper and check each hop before following it. Every failure
 * ends as a BackendProvisioningException carrying an error code from fail, and response bodies are
 * read with hard size caps.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.security.SecureRandom
import java.time.Duration
import java.util.Base64

/**
 * Synchronous client for the IDE Services provisioning endpoints.
 *
 * Configuration requests are always authenticated. Plugin downloads follow
 * redirects manually and send the access token only to the configured
 * server's origin.
 */
internal class BackendProvisioningApiClient(
  internal val serverUrl: URI,
  private val accessToken: String
) {
  fun getConfiguration(environment: BackendIdeEnvironment): BackendProvisioningConfiguration {
    // The environment is serialized to a JSON object and a fresh random challenge is added on each
    // call, so no two request bodies are the same.
    val request = Gson().toJsonTree(environment).asJsonObject.also { json ->
      json.addProperty("challenge", randomChallenge())
    }
    val endpoint = URI(serverUrl.toString().trimEnd('/') + "/api/tools/settings/ide-configuration/v2")
    val body = Gson().toJson(request).toByteArray(Charsets.UTF_8)
    return sendWithRetries(endpoint, "POST", true, body, timeout = Duration.ofSeconds(60),
                           BackendProvisioningErrorCode.CONFIGURATION_REQUEST_FAILED) { connection ->
      val status = connection.responseCode
      // This check comes before the generic range check so that auth failures get their own code;
      // a 5xx on the last retry falls through to CONFIGURATION_REQUEST_FAILED.
      if (status == 401 || status == 403) {
        fail(BackendProvisioningErrorCode.AUTHENTICATION_FAILED, "IDE Services authentication failed")
      }
      if (status !in 200..299) {
        fail(BackendProvisioningErrorCode.CONFIGURATION_REQUEST_FAILED,
             "IDE Services configuration request failed with HTTP $status")
      }
      // Any read error, including the 16 MiB cap, is rewrapped as CONFIGURATION_PARSE_FAILED.
      val response = try {
        responseBody(connection).use { it.readLimitedText(MAX_CONFIGURATION_SIZE) }
      } catch (exception: Throwable) {
        fail(BackendProvisioningErrorCode.CONFIGURATION_PARSE_FAILED,
             "Invalid IDE Services configuration response", exception)
      }
      BackendProvisioningConfigurationParser.parse(response)
    }
  }

  fun downloadPlugin(uri: URI, targetDirectory: Path): Path {
    var currentUri = uri
    // There are six iterations, but a 3xx on the last one fails, so at most five redirects are
    // followed.
    repeat(MAX_REDIRECTS + 1) { attempt ->
      // Only HTTPS is allowed, except plain HTTP to a loopback host
      if (!currentUri.scheme.equals("https", ignoreCase = true) &&
          !(currentUri.scheme.equals("http", ignoreCase = true) && currentUri.host.isLoopbackHost())) {
        fail(BackendProvisioningErrorCode.DOWNLOAD_FAILED, "Plugin archive redirect uses a forbidden scheme")
      }
      // This is evaluated again for every hop, so a redirect to another scheme, host or port drops
      // the Authorization header.
      val sendToken = sameOrigin(currentUri, serverUrl)
      val step = sendWithRetries(currentUri, "GET", sendToken, timeout = Duration.ofMinutes(3),
                                 failureCode = BackendProvisioningErrorCode.DOWNLOAD_FAILED) { connection ->
        when (val status = connection.responseCode) {
          in 300..399 -> {
            if (attempt == MAX_REDIRECTS) {
              fail(BackendProvisioningErrorCode.DOWNLOAD_FAILED, "Too many plugin archive redirects")
            }
            val location = connection.getHeaderField("Location")
                           ?: fail(BackendProvisioningErrorCode.DOWNLOAD_FAILED, "Plugin archive redirect has no location")
            val redirectedUri = currentUri.resolve(location)
            if (redirectedUri.userInfo != null || redirectedUri.fragment != null) {
              fail(BackendProvisioningErrorCode.DOWNLOAD_FAILED, "Plugin archive redirect contains forbidden URI components")
            }
            // This blocks downgrades only; an http to https redirect passes, and the loop's scheme
            // check still applies to the next hop.
            if (currentUri.scheme.equals("https", ignoreCase = true) &&
              redirectedUri.scheme.equals("http", ignoreCase = true)) {
              fail(BackendProvisioningErrorCode.DOWNLOAD_FAILED, "HTTPS-to-HTTP plugin archive redirect is forbidden")
            }
            DownloadStep.Redirect(redirectedUri)
          }
          404 -> fail(BackendProvisioningErrorCode.PLUGIN_NOT_FOUND, "Plugin archive was not found")
          in 200..299 -> {
            val disposition = connection.getHeaderField("Content-Disposition").orEmpty()
            // For the header attachment; filename="p.JAR" the steps give `JAR"`, then "JAR", then
            // "jar". An empty header or a value with no dot yields "".
            val extension = disposition.substringAfterLast('.', "").substringBeforeAny('"', ';').lowercase()
            // Only "jar" is kept; any other value, including an empty one, is stored as .zip.
            val safeExtension = if (extension == "jar") ".jar" else ".zip"
            val destination = Files.createTempFile(targetDirectory, "plugin-", safeExtension)
            return@sendWithRetries try {
              // createTempFile has already created the file, so the stream opens the existing file
              // without a CREATE option.
              Files.newOutputStream(destination, StandardOpenOption.TRUNCATE_EXISTING).use { output ->
                responseBody(connection).use { it.copyLimitedTo(output, MAX_ARCHIVE_SIZE) }
              }
              DownloadStep.Complete(destination)
            }
            catch (exception: Exception) {
              // A partial file is removed on every failure; size-limit errors keep their own
              // message, and other errors are wrapped.
              Files.deleteIfExists(destination)
              if (exception is BackendProvisioningException) throw exception
              fail(BackendProvisioningErrorCode.DOWNLOAD_FAILED, "Cannot store plugin archive", exception)
            }
          }
          else -> fail(BackendProvisioningErrorCode.DOWNLOAD_FAILED,
                       "Plugin archive download failed with HTTP $status")
        }
      }
      // The handler cannot return from downloadPlugin itself, so it reports a DownloadStep and the
      // loop acts on it here.
      when (step) {
        is DownloadStep.Redirect -> currentUri = step.uri
        is DownloadStep.Complete -> return step.path
      }
    }
    fail(BackendProvisioningErrorCode.DOWNLOAD_FAILED, "Too many plugin archive redirects")
  }

  /**
   * Makes up to three attempts. An IOException from connecting, sending, or inside the handler, or
   * a 5xx status, triggers a retry. On the last attempt any status is passed to the handler. The
   * connection is disconnected right after the handler returns, so the handler must read the body
   * itself.
   */
  private fun <T> sendWithRetries(uri: URI, method: String, authorization: Boolean,
                                  requestBody: ByteArray? = null, timeout: Duration,
                                  failureCode: BackendProvisioningErrorCode,
                                  handler: (HttpURLConnection)->T): T {
    var lastException: IOException? = null
    repeat(MAX_ATTEMPTS) { attempt ->
      var connection: HttpURLConnection? = null
      try {
        connection = uri.toURL().openConnection() as HttpURLConnection
        // Redirects are turned off so downloadPlugin sees every 3xx and can apply its checks.
        connection.instanceFollowRedirects = false
        connection.requestMethod = method
        connection.connectTimeout = CONNECT_TIMEOUT_MILLIS
        // readTimeout takes an Int, so long durations are capped at Int.MAX_VALUE milliseconds.
        connection.readTimeout = timeout.toMillis().coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        connection.setRequestProperty("Accept", "application/json")
        if (authorization) {
          connection.setRequestProperty("Authorization", "Bearer $accessToken")
        }
        if (requestBody != null) {
          connection.doOutput = true
          connection.setFixedLengthStreamingMode(requestBody.size)
          connection.setRequestProperty("Content-Type", "application/json")
          connection.outputStream.use { it.write(requestBody) }
        }
        val status = connection.responseCode
        if (status !in 500..599 || attempt == MAX_ATTEMPTS - 1) {
          return handler(connection)
        }
        // The 5xx body is closed before the retry so the stream is released ahead of disconnect.
        responseBody(connection).close()
      }
      catch (exception: IOException) {
        lastException = exception
        if (attempt == MAX_ATTEMPTS - 1) {
          fail(failureCode, "Network request failed", exception)
        }
      }
      finally {
        connection?.disconnect()
      }
      try {
        // The backoff grows linearly: 250 ms after the first attempt and 500 ms after the second.
        // The third attempt either returns or fails before reaching this point.
        Thread.sleep(RETRY_DELAY_MILLIS * (attempt + 1))
      }
      catch (exception: InterruptedException) {
        Thread.currentThread().interrupt()
        fail(failureCode, "Network retry was interrupted", exception)
      }
    }
    fail(failureCode, "Network request failed", lastException)
  }

  private fun responseBody(connection: HttpURLConnection): InputStream {
    // Statuses of 400 and above expose their body only through errorStream, which may be null, so
    // an empty stream stands in for it.
    return if (connection.responseCode >= 400) connection.errorStream ?: InputStream.nullInputStream()
    else connection.inputStream
  }

  /**
   * 32 random bytes in URL-safe Base64 without padding give a 43-character string.
   */
  private fun randomChallenge(): String {
    val bytes = ByteArray(32)
    SecureRandom().nextBytes(bytes)
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
  }

  private fun InputStream.readLimitedText(limit: Long): String {
    return String(readLimitedBytes(limit, BackendProvisioningErrorCode.CONFIGURATION_PARSE_FAILED),
                  Charsets.UTF_8)
  }

  /**
   * Both limited readers check the running total before writing, so no chunk that crosses the
   * limit is ever stored.
   */
  private fun InputStream.copyLimitedTo(output: OutputStream, limit: Long) {
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var total = 0L
    while (true) {
      val read = read(buffer)
      if (read < 0) break
      total += read
      if (total > limit) {
        fail(BackendProvisioningErrorCode.DOWNLOAD_FAILED, "Plugin archive exceeds the size limit")
      }
      output.write(buffer, 0, read)
    }
  }

  private fun InputStream.readLimitedBytes(limit: Long, code: BackendProvisioningErrorCode): ByteArray {
    val output = ByteArrayOutputStream()
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var total = 0L
    while (true) {
      val read = read(buffer)
      if (read < 0) break
      total += read
      if (total > limit) {
        fail(code, "HTTP response exceeds the size limit")
      }
      output.write(buffer, 0, read)
    }
    return output.toByteArray()
  }

  private fun String.substringBeforeAny(vararg delimiters: Char): String {
    val index = indexOfAny(delimiters)
    return if (index < 0) this else substring(0, index)
  }

  /**
   * A missing scheme or host on either side makes the origins differ.
   */
  private fun sameOrigin(first: URI, second: URI): Boolean =
    first.scheme?.equals(second.scheme, ignoreCase = true) == true &&
    first.host?.equals(second.host, ignoreCase = true) == true &&
    effectivePort(first) == effectivePort(second)

  private fun effectivePort(uri: URI): Int = when {
    uri.port >= 0 -> uri.port
    uri.scheme.equals("https", ignoreCase = true) -> 443
    else -> 80
  }

  private fun fail(code: BackendProvisioningErrorCode, message: String, cause: Throwable? = null): Nothing {
    throw BackendProvisioningException(code, message, cause)
  }

  /**
   * Lets the handler report either the next hop or the stored file.
   */
  private sealed interface DownloadStep {
    data class Redirect(val uri: URI) : DownloadStep
    data class Complete(val path: Path) : DownloadStep
  }

  private companion object {
    const val CONNECT_TIMEOUT_MILLIS = 15_000
    const val MAX_ATTEMPTS = 3
    const val MAX_REDIRECTS = 5
    const val RETRY_DELAY_MILLIS = 250L
    /**
     * The configuration cap is 16 MiB and the archive cap is 512 MiB.
     */
    const val MAX_CONFIGURATION_SIZE = 16L shl 20
    const val MAX_ARCHIVE_SIZE = 512L shl 20
  }
}
