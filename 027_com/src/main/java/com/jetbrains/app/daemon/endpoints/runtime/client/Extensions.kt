/*
 * Helpers for the daemon HTTP client: they turn failed responses into DaemonRequestException,
 * treat 204 No Content as a null body, encode and decode JSON with the shared clientJson, and wrap
 * failures from a request block.
 */
package com.jetbrains.app.daemon.endpoints.runtime.client

import com.jetbrains.app.daemon.endpoints.runtime.shared.DaemonRequestException
import com.jetbrains.app.daemon.endpoints.runtime.shared.clientJson
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.KSerializer

suspend fun HttpResponse.throwOnError() {
  if (!status.isSuccess()) {
    // Carries the numeric status and body text, such as 404 with its message, and no cause.
    throw DaemonRequestException(status.value, bodyAsText(), null)
  }
}

suspend inline fun <reified T> HttpResponse.bodyOrNull(): T? {
  // Only 204 maps to null; any other status, including errors, goes on to body().
  if (status == HttpStatusCode.NoContent) {
    return null
  }

  return body()
}

suspend fun <T> HttpResponse.jsonBody(serializer: KSerializer<T>): T {
  return clientJson.decodeFromString(serializer, bodyAsText())
}

suspend fun <T> HttpResponse.jsonBodyOrNull(serializer: KSerializer<T>): T? {
  if (status == HttpStatusCode.NoContent) {
    return null
  }

  return jsonBody(serializer)
}

fun <T> HttpRequestBuilder.setJsonBody(value: T, serializer: KSerializer<T>) {
  // The content type is set first, and the body is sent as an already-encoded string.
  contentType(ContentType.Application.Json)
  setBody(clientJson.encodeToString(serializer, value))
}

@Suppress("TooGenericExceptionCaught")
suspend fun <T> handleExceptions(block: suspend () -> T): T = try {
  block()
} catch (e: DaemonRequestException) {
  // Rethrown unchanged so that it is not wrapped twice.
  throw e
} catch (t: Throwable) {
  // If the coroutine was cancelled, this throws CancellationException, so cancellation is not
  // reported as a request error.
  currentCoroutineContext().ensureActive()
  throw DaemonRequestException(null, null, t)
}
