/*
 * Runs a JSON-RPC connection over two channels of JSON messages, acting as both caller and callee.
 * withLsp starts one reader coroutine that routes each incoming message. Responses complete the
 * deferred that request registered under their id, and $/cancelRequest cancels a running handler
 * job. Notifications run their handler inside the loop, while each request gets its own job, whose
 * answer or error goes to outgoing. When body ends or fails, every child of the scope is
 * cancelled, and this also stops the reader.
 */
package com.jetbrains.lsp.implementation

import com.jetbrains.lsp.protocol.NotificationType
import com.jetbrains.lsp.protocol.RequestType
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** The other side of a connection: sends it requests and notifications. */
interface LspClient {
    suspend fun <Params, Result, ErrorData> request(type: RequestType<Params, Result, ErrorData>, params: Params): Result
    suspend fun <Params> notify(type: NotificationType<Params>, params: Params)
}

/** An error response of the other side. */
class LspException(val code: Int, message: String, val data: JsonElement?) : RuntimeException(message)

/** The request and notification handlers of one side, by method name. */
class LspHandlers internal constructor(
    internal val requests: Map<String, suspend (JsonElement) -> JsonElement>,
    internal val notifications: Map<String, suspend (JsonElement) -> Unit>,
)

/**
 * Registering the same method twice keeps the last handler. build copies both maps, so later
 * changes to the builder don't reach an LspHandlers that was already built.
 */
class LspHandlersBuilder {
    private val requests = HashMap<String, suspend (JsonElement) -> JsonElement>()
    private val notifications = HashMap<String, suspend (JsonElement) -> Unit>()

    fun <Params, Result, ErrorData> request(type: RequestType<Params, Result, ErrorData>, handler: suspend (Params) -> Result) {
        // Decoding the params or encoding the result can throw; inside a request job, that failure
        // becomes an INTERNAL_ERROR response.
        requests[type.method] = { params ->
            LspJson.encodeToJsonElement(type.resultSerializer, handler(LspJson.decodeFromJsonElement(type.paramsSerializer, params)))
        }
    }

    fun <Params> notification(type: NotificationType<Params>, handler: suspend (Params) -> Unit) {
        notifications[type.method] = { params -> handler(LspJson.decodeFromJsonElement(type.paramsSerializer, params)) }
    }

    fun build(): LspHandlers = LspHandlers(requests.toMap(), notifications.toMap())
}

fun lspHandlers(builder: LspHandlersBuilder.() -> Unit): LspHandlers = LspHandlersBuilder().apply(builder).build()

/**
 * ignoreUnknownKeys lets messages carry fields the classes lack. encodeDefaults writes properties
 * even when they equal their defaults, so null optionals are sent as null.
 */
internal val LspJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

private const val CANCEL_REQUEST = "\$/cancelRequest"
private const val METHOD_NOT_FOUND = -32601
private const val INTERNAL_ERROR = -32603
private const val REQUEST_CANCELLED = -32800

/**
 * Runs one side of a JSON-RPC connection: reads [incoming], answers requests and notifications with [handlers],
 * writes to [outgoing], and gives [body] the client of the other side. The connection ends with [body].
 */
suspend fun <T> withLsp(
    incoming: ReceiveChannel<JsonElement>,
    outgoing: SendChannel<JsonElement>,
    handlers: LspHandlers,
    body: suspend CoroutineScope.(LspClient) -> T,
): T = coroutineScope {
    // Keyed by the ids this side sends; the reader removes an entry when its response arrives.
    val pending = ConcurrentHashMap<Int, CompletableDeferred<JsonObject>>()
    // Keyed by the other side's id element exactly as received, so a cancel matches only an id
    // with the same JSON value and type: 7 and "7" differ.
    val running = ConcurrentHashMap<JsonElement, Job>()
    // Outgoing request ids start at 1 and increase for each request on this connection.
    val ids = AtomicInteger()

    val client = object : LspClient {
        override suspend fun <Params, Result, ErrorData> request(type: RequestType<Params, Result, ErrorData>, params: Params): Result {
            val id = ids.incrementAndGet()
            val response = CompletableDeferred<JsonObject>()
            // Registered before sending, so a response that arrives quickly still finds its
            // deferred.
            pending[id] = response
            try {
                outgoing.send(buildJsonObject {
                    put("jsonrpc", "2.0")
                    put("id", id)
                    put("method", type.method)
                    put("params", LspJson.encodeToJsonElement(type.paramsSerializer, params))
                })
                val message = response.await()
                val error = message["error"]
                // An error object must have a code; a missing message becomes the empty string.
                if (error != null && error != JsonNull) {
                    val fields = error.jsonObject
                    throw LspException(fields["code"]!!.jsonPrimitive.int, fields["message"]?.jsonPrimitive?.content ?: "", fields["data"])
                }
                // A missing result is decoded from JsonNull, which suits nullable result types.
                return LspJson.decodeFromJsonElement(type.resultSerializer, message["result"] ?: JsonNull)
            } catch (e: CancellationException) {
                // A cancel notice is sent only if the reader has not already taken the response.
                // trySend is used because a suspending send would fail at once in a cancelled
                // coroutine.
                if (pending.remove(id) != null) {
                    outgoing.trySend(notification(CANCEL_REQUEST, buildJsonObject { put("id", id) }))
                }
                throw e
            } finally {
                // Removes the entry on every exit path, including a failed send before any
                // response arrives.
                pending.remove(id)
            }
        }

        override suspend fun <Params> notify(type: NotificationType<Params>, params: Params) {
            outgoing.send(notification(type.method, LspJson.encodeToJsonElement(type.paramsSerializer, params)))
        }
    }

    launch {
        for (element in incoming) {
            val message = element.jsonObject
            val id = message["id"]
            val method = message["method"]?.jsonPrimitive?.content
            val params = message["params"] ?: JsonNull
            when {
                // A message with an id and no method is a response; if its id is not pending, the
                // message is dropped.
                method == null && id != null -> pending.remove(id.jsonPrimitive.int)?.complete(message)
                method == CANCEL_REQUEST -> params.jsonObject["id"]?.let { running.remove(it)?.cancel() }
                // Notifications run inside the reader loop, so the next message is read only after
                // the handler returns; an unknown method is ignored.
                id == null -> handlers.notifications[method]?.invoke(params)
                else -> {
                    val handler = handlers.requests[method]
                    if (handler == null) {
                        // An unknown request method gets METHOD_NOT_FOUND at once, and no job is
                        // started.
                        outgoing.send(errorResponse(id, METHOD_NOT_FOUND, "Unhandled method $method"))
                        continue
                    }
                    // Started lazily so the job is stored in running before it can run. Otherwise
                    // a quick handler's finally could remove the id before it was added, leaving a
                    // stale entry.
                    val job = launch(start = CoroutineStart.LAZY) {
                        try {
                            val result = handler(params)
                            outgoing.send(buildJsonObject { put("jsonrpc", "2.0"); put("id", id); put("result", result) })
                        } catch (e: CancellationException) {
                            // trySend is used because the cancelled coroutine cannot suspend;
                            // rethrowing keeps the cancellation going.
                            outgoing.trySend(errorResponse(id, REQUEST_CANCELLED, "Request cancelled"))
                            throw e
                        } catch (e: Throwable) {
                            // Any other failure becomes an INTERNAL_ERROR response carrying the
                            // exception's message, and the reader keeps going.
                            outgoing.send(errorResponse(id, INTERNAL_ERROR, e.message ?: e.toString()))
                        } finally {
                            running.remove(id)
                        }
                    }
                    running[id] = job
                    job.start()
                }
            }
        }
    }

    try {
        body(client)
    } finally {
        // Cancels the reader and any running handler jobs. Without this, coroutineScope would wait
        // for them, and withLsp would not return until incoming closed.
        coroutineContext.job.cancelChildren()
    }
}

private fun notification(method: String, params: JsonElement): JsonObject = buildJsonObject {
    put("jsonrpc", "2.0")
    put("method", method)
    put("params", params)
}

private fun errorResponse(id: JsonElement, code: Int, message: String): JsonObject = buildJsonObject {
    put("jsonrpc", "2.0")
    put("id", id)
    put("error", buildJsonObject { put("code", code); put("message", message) })
}
