/*
 * Wraps an HttpSession in JSON REST helpers for a Jupyter server. Each verb helper builds a URI
 * from the session's base URI through getRequestURI, sends it through executeAndCheck and maps the
 * body with the shared jackson mapper. executeAndCheck is the one place where the response status
 * is checked against the expected codes and turned into one of two exception types. The remaining
 * helpers mask credentials in requests, responses and headers, read a redirect target, and bundle
 * request and response dumps as attachments on an exception.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.MIME
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.tryParseServerErrorResponseAsJson
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Method.DELETE
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Method.GET
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Method.PATCH
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Method.POST
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Method.PUT
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.io.StringWriter
import java.net.URI
import java.net.URISyntaxException
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.util.Locale

/**
 * Used as the only header on POST, PUT and PATCH, which each send a JSON body.
 */
private val jsonHeader = listOf("Content-Type" to ContentType.APPLICATION_JSON.toString())

private val LOG = Logger.getInstance(HttpSession::class.java)

/**
 * Keeps the scheme, user info, host, port and fragment of baseURI and joins its path with the
 * given one; a null query falls back to the base query. For example, base path "/jupyter/" and
 * "api/kernels" give "/jupyter/api/kernels".
 */
internal fun HttpSession.getRequestURI(path: String, query: String? = null) =
  URI(
    baseURI.scheme,
    baseURI.userInfo,
    baseURI.host,
    baseURI.port,
    baseURI.path.resolveURIPath(path),
    query ?: baseURI.query,
    baseURI.fragment
  )

internal fun HttpSession.get(endpoint: String): List<ObjectNode> {
  val response = executeAndCheck(HttpSession.Request(GET, getRequestURI(endpoint)), 200)
  // The body must parse as a JSON array; elements that are not JSON objects are dropped without
  // notice.
  val nodes = jackson.readValue(response, ArrayNode::class.java)
  return nodes.filterIsInstance<ObjectNode>()
}

internal fun HttpSession.get(endpoint: String, id: String): ObjectNode {
  // The id becomes one more path segment, e.g. "api/sessions" and "abc" request
  // "api/sessions/abc".
  val response = executeAndCheck(HttpSession.Request(GET, getRequestURI("$endpoint/$id")), 200)
  return jackson.readValue(response, ObjectNode::class.java)
}

/**
 * Issues GET request with expected response type to json mapping.
 */
internal inline fun <reified T> HttpSession.getObject(endpoint: String, query: String? = null): T =
  getRequestURI(endpoint, query).let { requestURI ->
    executeAndCheck(HttpSession.Request(GET, requestURI), 200).let { response ->
      try {
        // Being inline with a reified T lets the target class be passed to jackson at runtime.
        jackson.readValue(response, T::class.java)
      }
      catch (err: JsonProcessingException) {
        // On a mapping failure the body is parsed again as a tree and pretty-printed into a
        // "response.json" attachment, with the request URI as the message.
        RuntimeExceptionWithAttachments(
          "GET $requestURI",
          err,
          Attachment(
            "response.json",
            jackson.writerWithDefaultPrettyPrinter().writeValueAsString(jackson.readTree(response))
          )
        ).let {
          throw it
        }
      }
    }
  }

/**
 * By default 201 and 204 are accepted; a 204 reply has an empty body, so null is returned instead
 * of parsing.
 */
internal fun HttpSession.post(endpoint: String, body: String, vararg expectedStatus: Int = intArrayOf(201, 204)): ObjectNode? {
  val response = executeAndCheck(
    HttpSession.Request(POST, getRequestURI(endpoint), jsonHeader, body.byteInputStream()),
    *expectedStatus
  )
  return if (response.isNotEmpty()) jackson.readValue(response, ObjectNode::class.java) else null
}

/**
 * Returns the raw body text without parsing it.
 */
internal fun HttpSession.put(endpoint: String, body: String, vararg expectedStatus: Int = intArrayOf(200, 201)): String =
  executeAndCheck(
    HttpSession.Request(PUT, getRequestURI(endpoint), jsonHeader, body.byteInputStream()),
    *expectedStatus
  )

/**
 * Only one status code is accepted here, unlike post and put.
 */
internal fun HttpSession.patch(endpoint: String, body: String, expectedStatus: Int = 200): String =
  executeAndCheck(
    HttpSession.Request(PATCH, getRequestURI(endpoint), jsonHeader, body.byteInputStream()),
    expectedStatus
  )

internal fun HttpSession.delete(endpoint: String, id: String) {
  // Only 204 counts as success, and the body is discarded.
  executeAndCheck(HttpSession.Request(DELETE, getRequestURI("$endpoint/$id")), 204)
}

/**
 * Executes request and verifies if the response status is one of the expected.
 *
 * @param[status] expected status codes to be returned by server
 *
 * @return response body as the string
 *
 * @throws[JupyterRestClientException] if response status isn't one of the expected and Jupyter didn't return an error message
 *  as a json
 * @throws[JupyterRestClientErrorResponseException] if response status isn't one of the expected and Jupyter returned an error
 *  message as a json
 */
fun HttpSession.executeAndCheck(request: HttpSession.Request, vararg status: Int): String =
  executeSync(request).let { response ->
    val actualStatus = response.statusCode
    // With no expected codes passed, all() is true for any status, so every response is treated as
    // a failure.
    if (status.all { it != actualStatus }) {
      val message = InputStreamReader(response.body, Charsets.UTF_8).use { reader ->
        reader.readText()
      }
      LOG.warn("Rest Client: HTTP response status $actualStatus differs from the expected ${status.joinToString(" or ")}, message: $message")
      // If the body is a Jupyter JSON error, its message and traceback go into a dedicated
      // exception; otherwise a generic exception with the status is thrown.
      tryParseServerErrorResponseAsJson(message)?.let {
        throw JupyterRestClientErrorResponseException(actualStatus, it.message, it.traceback)
      }
      throw JupyterRestClientException(
        actualStatus,
        "Error with connection to Jupyter: server responded with $actualStatus on $request. " +
        "${status.contentToString()} was expected."
      )
    }
    // The success path reads the full body as UTF-8.
    BufferedReader(InputStreamReader(response.body, MIME.UTF8_CHARSET)).use { reader -> reader.readText() }
  }

/**
 * Leaves exactly one slash at the join: "a/" and "/b" give "a/b", and "" and "x" give "/x".
 */
internal fun String.resolveURIPath(child: String) = "${trimEnd('/')}/${child.trimStart('/')}"

/**
 * Builds a copy for logging. Query values whose parameter name has "token" with at least one
 * character on each side are masked, e.g. "x_token_y=abc" becomes "x_token_y=********". Headers
 * are masked, and the body is set to null.
 */
internal fun HttpSession.Request.getObfuscated() = let { req ->
  HttpSession.Request(
    req.method,
    URI(
      req.uri.scheme,
      req.uri.userInfo,
      req.uri.host,
      req.uri.port,
      req.uri.path,
      req.uri.query?.replace(Regex("([\\w_-]+token[\\w_-]+)=[^&]*")) { "${it.groupValues[1]}=********" },
      req.uri.fragment
    ),
    req.headers.obfuscateHeaders(),
    null
  )
}

/**
 * The body is replaced by an empty stream, so the original stream is left unread.
 */
internal fun HttpSession.Response.getObfuscated() = let { response ->
  HttpSession.Response(
    statusCode = response.statusCode,
    headers = response.headers.obfuscateHeaders(),
    body = ByteArrayInputStream(byteArrayOf())
  )
}

/**
 * The header name is kept. The value is masked when the name is "authorization" or contains
 * "cookie", or when the value contains "token", "passw" or "secret", compared in lower case.
 */
private fun Collection<Pair<String, String>>.obfuscateHeaders() = map { (key, value) ->
  key to (
    if (key.lowercase(Locale.getDefault()).let {
        it == "authorization" ||
        it.contains("cookie") ||
        value.lowercase(Locale.getDefault()).let { value ->
          "token" in value || "passw" in value || "secret" in value
        }
      }
    ) "********" else value
  )
}

/**
 * Only 3xx responses qualify; the first header named "location", in any letter case, is used. A
 * missing header gives null.
 */
internal val HttpSession.Response.redirectLocation: URI?
  get() = takeIf { it.statusCode in 300..399 }?.headers?.find { (key, _) -> key.lowercase(Locale.getDefault()) == "location" }?.second?.let {
    try {
      URI(it)
    }
    catch (_: URISyntaxException) {
      // An unparsable Location value gives null instead of an exception.
      null
    }
  }

/**
 * Returns the exception without throwing it; an attachment is added only for each of request and
 * response that is non-null.
 */
internal fun unhandledResponseError(
  message: String,
  request: HttpSession.Request?,
  response: HttpSession.Response?,
  responseContent: String? = null
) = listOfNotNull(
  request?.getObfuscated()?.let {
    Attachment("request.txt", "${it.method} ${it.uri}\n${it.headers.joinToString("\n", transform = { (key, value) -> "$key: $value" })}")
  },
  response?.getObfuscated()?.let {
    Attachment(
      "response.txt",
      "${it.statusCode}\n${it.headers.joinToString("\n", transform = { (key, value) -> "$key: $value" })}\n\n" +
      (responseContent ?: response?.body?.let { body ->
        try {
          val bytes = ByteArray(64 shl 10)
          var offset = 0
          var read: Int
          do {
            // Reads until end of stream, a zero-length read, or a full buffer. coerceAtLeast keeps
            // a -1 return from lowering the offset.
            read = body.read(bytes, offset, bytes.size - offset)
            offset += read.coerceAtLeast(0)
          }
          while (read > 0 && offset < bytes.size)
          // Malformed bytes, such as a multi-byte character cut at the 65536-byte limit, become
          // "?" instead of failing.
          StandardCharsets.UTF_8.newDecoder().let {
            it.onMalformedInput(CodingErrorAction.REPLACE)
            it.onUnmappableCharacter(CodingErrorAction.REPLACE)
            it.replaceWith("?")
          }.decode(ByteBuffer.wrap(bytes, 0, offset)).toString()
        }
        catch (err: Throwable) {
          // If reading fails, the stack trace becomes the attachment text.
          StringWriter().also {
            err.printStackTrace(PrintWriter(it))
          }.toString()
        }
      })
    )
  }
).let {
  RuntimeExceptionWithAttachments(
    message,
    *it.toTypedArray()
  )
}
