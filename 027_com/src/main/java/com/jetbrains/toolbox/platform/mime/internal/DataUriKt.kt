package com.jetbrains.toolbox.platform.mime.internal

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlin.io.encoding.Base64
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger(DataUri::class.java)

// note that this WILL fail for data with MIME parameters
private val dataUrlRegex = "data:([^;]+)((?:;base64)?),(.*)".toPattern()

/**
 * Parses a [DataUri] to raw bytes and a media type/mime type.
 * Errors are logged and return null.
 */
internal fun DataUri.toRawData(): Pair<String, ByteArray>? {
    val dataUrlMatcher = dataUrlRegex.matcher(value)

    if (dataUrlMatcher.matches()) {
        // The optional part sits inside the capture group, so group 2 matches ";base64" or an
        // empty string, never null.
        val isBase64 = dataUrlMatcher.group(2).isNotEmpty() // this will return empty string if there is no group
        val mediaType = dataUrlMatcher.group(1)
        val data = dataUrlMatcher.group(3)

        // runCatching also catches a failure of the standard-alphabet fallback, so any decode
        // error ends in null.
        val decodedBinaryData = runCatching {
            if (isBase64) {
                try {
                    // The URL-safe alphabet is tried first. Input containing '+' or '/' throws
                    // there and is retried with the standard alphabet.
                    Base64.UrlSafe.decode(data)
                } catch (e: IllegalArgumentException) {
                    Base64.decode(data)  // fall back to the standard alphabet
                }
            } else {
                // Percent-decoding also turns '+' into a space, then the text is re-encoded as
                // UTF-8 bytes.
                URLDecoder.decode(data, StandardCharsets.UTF_8).toByteArray(StandardCharsets.UTF_8)
            }
        }.getOrElse {
            logger.warn("Failed to decode malformed raw data for ${mediaType} media type")
            null
        } ?: return null

        return mediaType to decodedBinaryData
    }
    return null
}
