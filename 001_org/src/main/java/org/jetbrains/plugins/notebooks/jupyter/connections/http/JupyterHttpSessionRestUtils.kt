/*
 * Extension helpers send JSON REST calls on an HttpSession and turn the replies into Jackson
 * trees, typed objects or raw strings. Each verb builds its URI with getRequestURI, which uses
 * resolveURIPath. It then wraps the URI in a fluent Request and passes it to executeAndCheck. That
 * method runs executeSync, throws when the status matches none of the expected codes, and
 * otherwise returns the body as text for the caller to parse.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import java.net.URI
import org.apache.http.HttpStatus
import org.apache.http.client.fluent.Request
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.MIME
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.tryParseServerErrorResponseAsJson

private val LOG = Logger.getInstance(HttpSession::class.java)

/**
 * Keeps every part of baseURI except the path, which gets the endpoint appended, and the query,
 * which is replaced only when one is given; base path "/api/" with "kernels" gives "/api/kernels".
 */
fun HttpSession.getRequestURI(path: String, query: String? = null): URI =
  URI(
    baseURI.scheme,
    baseURI.userInfo,
    baseURI.host,
    baseURI.port,
    baseURI.path.resolveURIPath(path),
    query ?: baseURI.query,
    baseURI.fragment
  )

/**
 * Requires 200 and a JSON array; elements that are not objects are dropped, so an array of strings
 * yields an empty list.
 */
fun HttpSession.get(endpoint: String): List<ObjectNode> {
  val request = Request.Get(getRequestURI(endpoint))
  return jackson
    .readValue(executeAndCheck(request, HttpStatus.SC_OK), ArrayNode::class.java)
    .asSequence().filterIsInstance<ObjectNode>().toList()
}

/**
 * The id is joined raw after a slash, so "kernels" and "abc" become "kernels/abc" before
 * resolving.
 */
fun HttpSession.get(endpoint: String, id: String): ObjectNode {
  val request = Request.Get(getRequestURI("$endpoint/$id"))
  return jackson.readValue(executeAndCheck(request, HttpStatus.SC_OK), ObjectNode::class.java)
}

/**
 * Being inline and reified lets T::class.java be used at runtime.
 */
inline fun <reified T> HttpSession.getObject(endpoint: String, query: String? = null): T {
  val requestURI = getRequestURI(endpoint, query)
  val request = Request.Get(requestURI)
  val response = executeAndCheck(request, HttpStatus.SC_OK)
  val mapper = jackson

  try {
    return mapper.readValue(response, T::class.java)
  }
  catch (err: JsonProcessingException) {
    // For diagnosis, the body is re-read as a tree and pretty-printed into an attachment with the
    // request URI; a body that is not JSON at all makes readTree throw instead.
    val prettyJson = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(jackson.readTree(response))
    throw RuntimeExceptionWithAttachments("GET $requestURI", err, Attachment("response.json", prettyJson))
  }
}

/**
 * Defaults accept 201 or 204; an empty body, as with 204, yields null rather than a parse error.
 */
fun HttpSession.post(endpoint: String, body: String, vararg expectedStatus: Int = intArrayOf(HttpStatus.SC_CREATED, HttpStatus.SC_NO_CONTENT)): ObjectNode? {
  val request = Request.Post(getRequestURI(endpoint)).bodyString(body, ContentType.APPLICATION_JSON)
  val response = executeAndCheck(request, *expectedStatus)
  return if (response.isNotEmpty())
    jackson.readValue(response, ObjectNode::class.java)
  else
    null
}

fun HttpSession.put(endpoint: String, body: String, vararg expectedStatus: Int = intArrayOf(HttpStatus.SC_OK, HttpStatus.SC_CREATED)): String {
  val request = Request.Put(getRequestURI(endpoint)).bodyString(body, ContentType.APPLICATION_JSON)
  val response = executeAndCheck(request, *expectedStatus)
  return response
}

fun HttpSession.patch(endpoint: String, body: String, expectedStatus: Int = HttpStatus.SC_OK): String {
  val request = Request.Patch(getRequestURI(endpoint)).bodyString(body, ContentType.APPLICATION_JSON)
  val response = executeAndCheck(request, expectedStatus)
  return response
}

/**
 * Only 204 counts as success here.
 */
fun HttpSession.delete(endpoint: String, id: String) {
  val request = Request.Delete(getRequestURI("$endpoint/$id"))
  executeAndCheck(request, HttpStatus.SC_NO_CONTENT)
}

/**
 * Executes the request and returns the response body, or an empty string if there is none.
 * Throws if the response status is not one of [status].
 */
fun HttpSession.executeAndCheck(request: Request, vararg status: Int): String {
  val response = executeSync(request)
  // With an empty status list, no code can match, so every response fails.
  if (status.all { it != response.statusLine.statusCode }) {
    LOG.warn("Rest Client: HTTP response status ${response.statusLine.statusCode} differs from the expected ${status.joinToString(" or ")}, message: ${response.entity.content.reader().readText()}")

    // A JSON error body from the server wins, keeping its message and traceback; otherwise a
    // generic exception reports the code and the expected list.
    response.tryParseServerErrorResponseAsJson()?.let {
      throw JupyterRestClientErrorResponseException(response.statusLine.statusCode, it.message, it.traceback)
    }

    throw JupyterRestClientException(response.statusLine.statusCode, "Error with connection to Jupyter: server responded" +
                                                                           " with ${response.statusLine.statusCode} on $request. ${status.contentToString()} was expected.")
  }
  return if (response.entity != null) response.entity.content.bufferedReader(MIME.UTF8_CHARSET).use { it.readText() } else ""
}

/**
 * Leaves exactly one slash between the parts: "/api/" and "/kernels" give "/api/kernels", while an
 * empty receiver gives "/kernels".
 */
fun String.resolveURIPath(child: String) =
  trimEnd('/') + "/" + child.trimStart('/')
