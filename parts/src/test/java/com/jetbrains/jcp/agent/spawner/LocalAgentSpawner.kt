/*
 * Runs a fake agent-spawner HTTP service on a free loopback port, with a single context that sends
 * every request under `/agent-spawner/` to `handle`. `handle` checks the bearer header, logs the
 * request, then dispatches on method and path. `newTask` builds what a POST stores, and the two
 * `send` overloads write each reply. The `tasks` and `logs` maps persist across requests, so a
 * task posted earlier can be read, listed or archived later. Read `url` after construction, and
 * call `close` to stop the server.
 */
package com.jetbrains.jcp.agent.spawner

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * A local replacement of the agent-spawner endpoints that the tests call, on loopback under
 * `/agent-spawner`: tasks are created from what is posted, kept, listed and read back; every request
 * naming an id is written to that id's log, which the logs archive hands back as a zip.
 */
class LocalAgentSpawner : AutoCloseable {
  /**
   * Port 0 lets the system pick a free port. The backlog of 0 leaves the queue length to the
   * system default.
   */
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
  private val tasks = ConcurrentHashMap<String, JsonObject>()
  private val logs = ConcurrentHashMap<String, StringBuffer>()
  val url: String = "http://127.0.0.1:" + server.address.port

  init {
    // `use` closes the exchange after `handle` returns, and also when it throws.
    server.createContext("/agent-spawner/") { exchange -> exchange.use { handle(it) } }
    server.start()
  }

  private fun handle(exchange: HttpExchange) {
    // The raw path keeps its percent-escapes. With the prefix removed, `/agent-spawner/tasks`
    // matches as `/tasks`.
    val path = exchange.requestURI.rawPath.removePrefix("/agent-spawner")
    val method = exchange.requestMethod
    val body = exchange.requestBody.readBytes().decodeToString()
    // A header without the `Bearer ` prefix is kept whole as the owner.
    val owner = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
    if (owner == null) return send(exchange, 401, "")
    // The first segment after `/tasks/` or `/debug/` is the id. For example, `/tasks/abc` and
    // `/debug/abc/logs/archive` both give `abc`, and a bare `/tasks` gives null.
    val id = Regex("^/(?:tasks|debug)/([^/]+)").find(path)?.groupValues?.get(1)
    // The request is logged before dispatch, so an unknown id that ends in 404 is logged too, as
    // is the archive request itself. The full URI, query included, is recorded.
    if (id != null) logs.getOrPut(id) { StringBuffer() }.append("$method ${exchange.requestURI}\n")
    when {
      method == "POST" && path == "/tasks" -> {
        val task = newTask(Json.parseToJsonElement(body).jsonObject, owner)
        // The task is kept under the UUID that `newTask` generated.
        tasks[task.getValue("id").jsonPrimitive.content] = task
        send(exchange, 200, task.toString())
      }
      method == "GET" && path == "/tasks" -> {
        // Tasks are ordered by the text of their `createdAt`.
        val items = tasks.values.sortedBy { it.getValue("createdAt").jsonPrimitive.content }
        // `total` is always the number of items returned, with no paging.
        send(exchange, 200, buildJsonObject { put("items", JsonArray(items)); put("total", items.size) }.toString())
      }
      // The exact comparison rejects extra segments such as `/tasks/abc/x`. An id with no stored
      // task gets 404.
      method == "GET" && path == "/tasks/$id" -> tasks[id]?.let { send(exchange, 200, it.toString()) } ?: send(exchange, 404, "")
      // `getValue` cannot miss here, because the log for this id was written a few lines above.
      method == "POST" && path == "/debug/$id/logs/archive" -> send(exchange, 200, zip("requests.log", logs.getValue(id!!).toString()), "application/zip")
      else -> send(exchange, 404, "")
    }
  }

  /** A task as the service keeps it: the posted repository split into host, organization and name. */
  private fun newTask(request: JsonObject, owner: String): JsonObject {
    val repository = URI(request.getValue("repositoryUrl").jsonPrimitive.content)
    val segments = repository.path.trim('/').removeSuffix(".git").split('/')
    val name = segments.last()
    return buildJsonObject {
      put("id", UUID.randomUUID().toString())
      // A posted `taskId` primitive names the task; otherwise the repository name is used.
      put("name", (request["taskId"] as? JsonPrimitive)?.content ?: name)
      put("owner", owner)
      put("sharedWith", JsonArray(emptyList()))
      put("repositoryState", buildJsonObject {
        put("serviceHost", repository.host)
        put("organization", segments.first())
        put("repositoryName", name)
        // `ref` and `commitHash` are copied as posted, or become JSON null when absent.
        put("ref", request["ref"] ?: JsonNull)
        put("commitHash", request["commitHash"] ?: JsonNull)
      })
      put("createdAt", Instant.now().toString())
      put("sessions", JsonArray(emptyList<JsonElement>()))
    }
  }

  /**
   * The zip stream is closed inside `also`, which writes the archive's closing records before the
   * bytes are taken.
   */
  private fun zip(name: String, text: String): ByteArray = ByteArrayOutputStream().also { bytes ->
    ZipOutputStream(bytes).use { zip ->
      zip.putNextEntry(ZipEntry(name))
      zip.write(text.encodeToByteArray())
      zip.closeEntry()
    }
  }.toByteArray()

  private fun send(exchange: HttpExchange, status: Int, text: String) = send(exchange, status, text.encodeToByteArray(), "application/json")

  private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
    exchange.responseHeaders["Content-Type"] = type
    // A length of -1 tells the exchange there is no body, so empty replies send none.
    exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
  }

  override fun close() {
    server.stop(0)
  }
}
