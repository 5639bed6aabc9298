/*
 * Turns a Jupyter server's error reply into a JupyterServerErrorResponse when the body is a JSON
 * object whose message field is text, and returns null otherwise. The HttpResponse overload first
 * reads the entity as UTF-8 text, then hands it to the String overload.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.ValueNode
import org.apache.http.HttpResponse
import org.apache.http.entity.mime.MIME
import org.jetbrains.plugins.notebooks.jackson

fun tryParseServerErrorResponseAsJson(response: HttpResponse): JupyterServerErrorResponse? =
  tryReadContentText(response)?.let { tryParseServerErrorResponseAsJson(it) }

fun tryParseServerErrorResponseAsJson(content: String): JupyterServerErrorResponse? {
  return try {
    val json = jackson.readTree(content) as ObjectNode
    // Only scalar nodes are read as text; an object or array becomes null. A missing message makes
    // the whole result null, so {"traceback":"x"} gives null.
    val message = json["message"]?.let { (it as? ValueNode)?.asText() }
    val traceback = json["traceback"]?.let { (it as? ValueNode)?.asText() }
    if (message != null)
      JupyterServerErrorResponse(message, traceback)
    else null
  }
  catch (e: JsonProcessingException) {
    null
  }
}

/**
 * use closes the reader after reading; a missing entity or content gives null.
 */
private fun tryReadContentText(response: HttpResponse): String? =
  response.entity?.content?.reader(MIME.UTF8_CHARSET)?.buffered()?.use { it.readText() }
