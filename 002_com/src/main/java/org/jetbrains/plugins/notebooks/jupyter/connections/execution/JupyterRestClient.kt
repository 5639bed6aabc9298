/*
 * Synchronous access to a Jupyter server's sessions, kernels and kernel specs over HTTP. Each
 * public call builds a URI from the session's base URI and an endpoint path, then goes through the
 * private get, post or delete helpers. Those helpers all end in executeAndCheck, which adds the
 * session's headers, runs the request on the session's executor and checks the status. It then
 * returns the body as text, which Gson turns into a JsonObject or into the object elements of a
 * JsonArray. Failures surface as exceptions, except in ping, which turns them into false.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.intellij.openapi.diagnostic.Logger
import org.apache.http.client.fluent.Executor
import org.apache.http.client.fluent.Request
import org.apache.http.client.utils.URIBuilder
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.MIME
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.http.DefaultHttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import java.lang.invoke.MethodHandles

/**
 * Synchronous REST client for the Jupyter server API.
 */
class JupyterRestClient {
  /**
   * Read from httpSession on every access rather than stored, so it always follows the session's
   * current executor.
   */
  private val executor: Executor
    get() = httpSession.httpRequestsExecutor

  constructor(httpSession: HttpSession) {
    this.httpSession = httpSession
  }

  constructor(connectionParameters: JupyterConnectionParameters) : this(DefaultHttpSession(connectionParameters))

  private val httpSession: HttpSession

  /**
   * setPath replaces any path already on the base URI instead of appending to it, so the endpoint
   * constants must be absolute paths.
   */
  private fun getRequestURI(path: String) = URIBuilder(httpSession.baseURI).setPath(path).build()

  /**
   * Any exception, including a 403 or a non-200 status, counts as unreachable and yields false.
   */
  fun ping(): Boolean = try {
    executeAndCheck(Request.Get(getRequestURI(KERNEL_SPECS)), 200)
    true
  } catch (e: Exception) {
    false
  }

  fun getSessions(): List<JsonObject> = get(SESSIONS)

  fun getSession(id: String): JsonObject = get(SESSIONS, id)

  fun postSession(kernelName: String, notebookPath: String): JsonObject {
    val body = gson.toJson(JsonObject().apply {
      addProperty("path", notebookPath)
      addProperty("type", "notebook")
      add("kernel", JsonObject().apply { addProperty("name", kernelName) })
    })
    // post returns null only for an empty body, and in that case this non-null assertion throws.
    return post(SESSIONS, body)!!
  }

  fun deleteSession(id: String): Unit = delete(SESSIONS, id)

  /**
   * The empty id requests the endpoint with a trailing slash. Only the values of the returned
   * kernelspecs map that are objects are kept, so the spec names used as keys are dropped, and a
   * missing kernelspecs field makes the cast fail.
   */
  fun getKernelSpecs() = get(KERNEL_SPECS, "")
    .get("kernelspecs")
    .let { it as JsonObject }
    .entrySet()
    .asSequence()
    .map { it.value }
    .filterIsInstance<JsonObject>()
    .toList()

  fun getKernelSpec(name: String): JsonObject = get(KERNEL_SPECS, name)

  fun getKernels(): List<JsonObject> = get(KERNELS)

  fun getKernel(id: String): JsonObject = get(KERNELS, id)

  fun postKernel(name: String): JsonObject {
    val body = gson.toJson(JsonObject().apply { addProperty("name", name) })
    return post(KERNELS, body)!!
  }

  fun deleteKernel(id: String): Unit = delete(KERNELS, id)

  fun interruptKernel(id: String) {
    // The interrupt endpoint must answer 204 with no body, so the null result is ignored.
    post("$KERNELS/$id/interrupt", "", 204)
  }

  /**
   * Elements of the returned array that are not objects are silently skipped.
   */
  private operator fun get(endpoint: String): List<JsonObject> {
    val request = Request.Get(getRequestURI(endpoint))
    return executeAndCheck(request, 200)
      .let { gson.fromJson(it, JsonArray::class.java) }
      .filterIsInstance<JsonObject>()
  }

  private fun get(endpoint: String, id: String): JsonObject {
    val request = Request.Get(getRequestURI("$endpoint/$id"))
    return executeAndCheck(request, 200)
      .let { gson.fromJson(it, JsonObject::class.java) }
  }

  /**
   * Defaults to 201 because the creating endpoints answer with Created.
   */
  private fun post(endpoint: String, body: String, statusCode: Int = 201): JsonObject? {
    val request = Request.Post(getRequestURI(endpoint)).bodyString(body, ContentType.APPLICATION_JSON)
    return executeAndCheck(request, statusCode)
      .takeIf { it.isNotEmpty() }
      ?.let { gson.fromJson(it, JsonObject::class.java) }
  }

  private fun delete(endpoint: String, id: String) {
    val request = Request.Delete(getRequestURI("$endpoint/$id"))
    executeAndCheck(request, 204)
  }

  private fun executeAndCheck(request: Request, statusCode: Int): String {
    val executor = executor
    httpSession.httpHeaders.forEach { name, value -> request.addHeader(name, value) }
    val httpResponse = executor.execute(request).returnResponse()
    // Checked before the expected status, so a forbidden reply always gets its own exception type.
    if (httpResponse.statusLine.statusCode == 403) throw JupyterRestClientForbiddenException()
    if (httpResponse.statusLine.statusCode != statusCode) {
      LOG.warn("Rest Client: HTTP response status " + httpResponse.statusLine.statusCode + " differs from the expected one " + statusCode + ", " +
               "message: " + httpResponse.entity.content.reader().readText())
      throw JupyterRestClientException("Error with connection to Jupyter: server responded with " +
                                       "${httpResponse.statusLine.statusCode}" +
                                       " on " + request + ". $statusCode was expected.")
    }
    val entity = httpResponse.entity
    // A response with no entity yields an empty string, which post treats as no body.
    if (entity != null) return entity.content.bufferedReader(MIME.UTF8_CHARSET).use{ it.readText() }
    else return ""
  }

  companion object {
    private val gson = Gson()
    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }
}
