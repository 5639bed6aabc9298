/*
 * Wraps a Jupyter server's REST endpoints for sessions, kernel specs and kernels behind one
 * HttpSession, which is either supplied or built from connection parameters. Most methods hand a
 * path, plus an id or a JSON body, to the HttpSession get, post and delete helpers and return the
 * parsed JSON objects. getSessions instead builds its own request, so a caller can pass a request
 * context, and parses the response array itself. The session is the only state held.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import org.intellij.lang.annotations.Language
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Method.GET
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Request
import org.jetbrains.plugins.notebooks.jupyter.connections.http.delete
import org.jetbrains.plugins.notebooks.jupyter.connections.http.executeAndCheck
import org.jetbrains.plugins.notebooks.jupyter.connections.http.get
import org.jetbrains.plugins.notebooks.jupyter.connections.http.getRequestURI
import org.jetbrains.plugins.notebooks.jupyter.connections.http.post

class JupyterRestClient(private val httpSession: HttpSession) {

  constructor(connectionParameters: JupyterConnectionParameters) :
    this(HttpSession.create(connectionParameters))

  /**
   * Checks reachability by listing kernel specs and expecting status 200; any exception thrown
   * along the way gives false instead of propagating.
   */
  fun ping(): Boolean =
    try {
      httpSession.executeAndCheck(HttpSession.Request(GET, httpSession.getRequestURI("/api/kernelspecs")), 200)
      true
    }
    catch (e: Exception) {
      false
    }

  fun getSessions(context: Request.Context = Request.Context()): List<ObjectNode> {
    @Language("json") val response = httpSession.executeAndCheck(
      Request(GET, httpSession.getRequestURI("/api/sessions"), context = context),
      200)
    val sessionsNode: ArrayNode = jackson.readValue(response, ArrayNode::class.java)
    // Array elements that are not JSON objects are dropped, and an empty array gives an empty
    // list.
    return sessionsNode.asSequence().filterIsInstance<ObjectNode>().toList()
  }

  fun getSession(id: String): ObjectNode =
    httpSession.get("/api/sessions", id)

  fun postSession(kernelName: String, notebookPath: String): ObjectNode {
    val body = jackson.createObjectNode().apply {
      put("path", notebookPath)
      put("type", "notebook")
      putObject("kernel").put("name", kernelName)
    }
    // The !! turns a null result from post into a NullPointerException.
    return httpSession.post("/api/sessions", body.toString())!!
  }

  fun deleteSession(id: String) {
    httpSession.delete("/api/sessions", id)
  }

  /**
   * The "kernelspecs" field is an object, and iterating it yields its values, so each entry is one
   * spec object.
   */
  fun getKernelSpecs(): List<ObjectNode> =
    httpSession.get("/api/kernelspecs", "")["kernelspecs"]
      .asSequence().filterIsInstance<ObjectNode>().toList()

  fun getKernelSpec(name: String): ObjectNode =
    httpSession.get("/api/kernelspecs", name)

  fun getKernels(): List<ObjectNode> =
    httpSession.get("/api/kernels")

  fun getKernel(id: String): ObjectNode =
    httpSession.get("/api/kernels", id)

  fun postKernel(name: String): ObjectNode {
    val body = jackson.createObjectNode().put("name", name)
    @Language("json") val bodyJson = jackson.writeValueAsString(body)
    return httpSession.post("/api/kernels", bodyJson)!!
  }

  fun deleteKernel(id: String) {
    httpSession.delete("/api/kernels", id)
  }

  fun interruptKernel(id: String) {
    // Interrupt expects a 204 status and restart expects a 200; both send an empty body.
    httpSession.post("/api/kernels/$id/interrupt", "", 204)
  }

  fun restartKernel(id: String) {
    httpSession.post("/api/kernels/$id/restart", "", 200)
  }

}
