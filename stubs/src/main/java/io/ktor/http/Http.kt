// Stand-in for the ktor HTTP client library: methods, statuses, content types, headers and URL building
package io.ktor.http

import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class HttpMethod(val value: String) {
    override fun equals(other: Any?): Boolean = other is HttpMethod && other.value == value
    override fun hashCode(): Int = value.hashCode()
    override fun toString(): String = value

    companion object {
        val Get = HttpMethod("GET")
        val Post = HttpMethod("POST")
        val Put = HttpMethod("PUT")
        val Patch = HttpMethod("PATCH")
        val Delete = HttpMethod("DELETE")
        val Head = HttpMethod("HEAD")
        val Options = HttpMethod("OPTIONS")

        fun parse(method: String): HttpMethod = HttpMethod(method)
    }
}

class HttpStatusCode(val value: Int, val description: String) {
    override fun equals(other: Any?): Boolean = other is HttpStatusCode && other.value == value
    override fun hashCode(): Int = value
    override fun toString(): String = "$value $description"

    companion object {
        val OK = HttpStatusCode(200, "OK")
        val Created = HttpStatusCode(201, "Created")
        val NoContent = HttpStatusCode(204, "No Content")
        val BadRequest = HttpStatusCode(400, "Bad Request")
        val Unauthorized = HttpStatusCode(401, "Unauthorized")
        val NotFound = HttpStatusCode(404, "Not Found")
        val RequestTimeout = HttpStatusCode(408, "Request Timeout")
        val Conflict = HttpStatusCode(409, "Conflict")
        val TooManyRequests = HttpStatusCode(429, "Too Many Requests")
        val InternalServerError = HttpStatusCode(500, "Internal Server Error")

        /**
         * Every status built here has an empty description, so 404 prints as "404 "; ktor returns
         * its known "Not Found" status.
         */
        fun fromValue(value: Int): HttpStatusCode = HttpStatusCode(value, "")
    }
}

fun HttpStatusCode.isSuccess(): Boolean = value in 200..299

class ContentType(val contentType: String, val contentSubtype: String) {
    override fun equals(other: Any?): Boolean =
        other is ContentType && other.contentType.equals(contentType, true) && other.contentSubtype.equals(contentSubtype, true)
    override fun hashCode(): Int = toString().lowercase().hashCode()
    override fun toString(): String = "$contentType/$contentSubtype"

    object Application {
        val Json = ContentType("application", "json")
        val ProblemJson = ContentType("application", "problem+json")
        val OctetStream = ContentType("application", "octet-stream")
    }

    object Text {
        val Plain = ContentType("text", "plain")
    }

    companion object {
        fun parse(value: String): ContentType {
            // Parameters after ';' are dropped, so "application/json; charset=UTF-8" equals
            // Application.Json; ktor keeps them and compares them.
            val main = value.substringBefore(';').trim()
            // A value without '/' gives an empty subtype here, where ktor throws
            // BadContentTypeFormatException.
            return ContentType(main.substringBefore('/'), main.substringAfter('/', ""))
        }
    }
}

/** Header names are case-insensitive; values keep their order. */
open class HeadersBuilder {
    internal val values = LinkedHashMap<String, MutableList<String>>()

    fun append(name: String, value: String) {
        values.getOrPut(name.lowercase()) { mutableListOf() }.add(value)
    }

    operator fun set(name: String, value: String) {
        values[name.lowercase()] = mutableListOf(value)
    }

    operator fun get(name: String): String? = values[name.lowercase()]?.firstOrNull()

    fun entries(): Set<Map.Entry<String, List<String>>> = values.entries
}

class Headers(private val map: Map<String, List<String>>) {
    operator fun get(name: String): String? = map.entries.firstOrNull { it.key.equals(name, true) }?.value?.firstOrNull()
    fun getAll(name: String): List<String>? = map.entries.firstOrNull { it.key.equals(name, true) }?.value
}

object HttpHeaders {
    const val ContentType = "Content-Type"
    const val UserAgent = "User-Agent"
    const val Authorization = "Authorization"
    const val ProxyAuthorization = "Proxy-Authorization"
    const val Accept = "Accept"
    const val Location = "Location"
}

interface HttpMessageBuilder {
    val headers: HeadersBuilder
}

fun HttpMessageBuilder.contentType(type: ContentType) = headers.set(HttpHeaders.ContentType, type.toString())

fun HttpMessageBuilder.userAgent(content: String) = headers.set(HttpHeaders.UserAgent, content)

class ParametersBuilder {
    internal val values = mutableListOf<Pair<String, String>>()

    fun append(name: String, value: String) {
        values.add(name to value)
    }

    fun appendAll(name: String, values: Iterable<String>) {
        values.forEach { append(name, it) }
    }
}

class URLBuilder {
    var protocol: String = ""
    var host: String = ""
    var port: Int = -1
    internal var pathText: String = ""
    var encodedPath: String
        get() = pathText
        set(value) {
            pathText = value
        }
    val parameters: ParametersBuilder = ParametersBuilder()
    val encodedParameters: ParametersBuilder = ParametersBuilder()
    var trailingQuery: Boolean = false

    /** The URL as text: scheme and authority when set, the encoded path, then the encoded query. */
    fun buildString(): String = buildString {
        if (host.isNotEmpty()) {
            append(protocol.ifEmpty { "http" }).append("://").append(host)
            if (port > 0) append(':').append(port)
        }
        append(pathText)
        val query = parameters.values.map { (k, v) -> k.encodeURLParameter() + "=" + v.encodeURLParameter() } +
            encodedParameters.values.map { (k, v) -> "$k=$v" }
        if (query.isNotEmpty() || trailingQuery) {
            append('?')
            append(query.joinToString("&"))
        }
    }

    override fun toString(): String = buildString()
}

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
var URLBuilder.encodedPath: String
    get() = pathText
    set(value) {
        pathText = value
    }

/** Takes scheme, host, port, path and query of [url]; a relative URL changes the path and query only. */
fun URLBuilder.takeFrom(url: String): URLBuilder {
    // User info and fragment are dropped, while ktor's URL parsing keeps both.
    val uri = URI(url)
    if (uri.scheme != null) protocol = uri.scheme
    if (uri.host != null) {
        host = uri.host
        port = uri.port
    }
    if (uri.rawPath != null && (uri.rawPath.isNotEmpty() || uri.host != null)) pathText = uri.rawPath
    uri.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach {
        parameters.append(decode(it.substringBefore('=')), decode(it.substringAfter('=', "")))
    }
    return this
}

private fun decode(s: String): String = java.net.URLDecoder.decode(s, StandardCharsets.UTF_8)

fun URLBuilder.appendEncodedPathSegments(vararg segments: String): URLBuilder {
    segments.forEach { segment ->
        val trimmed = segment.trim('/')
        if (trimmed.isEmpty()) return@forEach
        pathText = pathText.trimEnd('/') + "/" + trimmed
    }
    return this
}

fun URLBuilder.appendEncodedPathSegments(segments: List<String>): URLBuilder = appendEncodedPathSegments(*segments.toTypedArray())

fun URLBuilder.appendPathSegments(vararg segments: String): URLBuilder =
    appendEncodedPathSegments(*segments.flatMap { it.split('/') }.map { it.encodeURLPathPart() }.toTypedArray())

/**
 * encodeSlash is ignored: '/' always splits into segments, as ktor does only when encodeSlash is
 * false.
 */
fun URLBuilder.appendPathSegments(segments: List<String>, encodeSlash: Boolean = false): URLBuilder = appendPathSegments(*segments.toTypedArray())

fun URLBuilder.path(vararg path: String) {
    pathText = ""
    appendPathSegments(*path)
}

/** Percent-encodes everything but the unreserved characters and the sub-delimiters allowed in a path segment. */
fun String.encodeURLPathPart(): String {
    val sb = StringBuilder()
    for (b in toByteArray(StandardCharsets.UTF_8)) {
        val c = (b.toInt() and 0xff).toChar()
        if (c.isLetterOrDigit() && c.code < 128 || c in "-._~!$&'()*+,;=:@") sb.append(c)
        else sb.append('%').append("%02X".format(b.toInt() and 0xff))
    }
    return sb.toString()
}

fun String.encodeURLParameter(spaceToPlus: Boolean = false): String {
    val encoded = URLEncoder.encode(this, StandardCharsets.UTF_8).replace("*", "%2A").replace("%7E", "~")
    return if (spaceToPlus) encoded else encoded.replace("+", "%20")
}
