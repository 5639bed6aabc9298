/*
 * A thin client for the Jupyter server REST API covering sessions, kernel specs and kernels. Each
 * method targets one endpoint under /api and delegates to HttpSession extension functions, which
 * build URIs, run requests and return results as Jackson ObjectNode values. Callers either pass an
 * HttpSession or let the secondary constructor build a DefaultHttpSession from connection
 * parameters.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.fasterxml.jackson.databind.node.ObjectNode
import org.apache.http.client.fluent.Request
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.http.DefaultHttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.delete
import org.jetbrains.plugins.notebooks.jupyter.connections.http.executeAndCheck
import org.jetbrains.plugins.notebooks.jupyter.connections.http.get
import org.jetbrains.plugins.notebooks.jupyter.connections.http.getRequestURI
import org.jetbrains.plugins.notebooks.jupyter.connections.http.post

class JupyterRestClient(private val httpSession: HttpSession) {

  constructor(connectionParameters: JupyterConnectionParameters) : this(DefaultHttpSession(connectionParameters))

  /**
   * Serves as a reachability check by fetching the kernel spec list and requiring status 200. Any
   * exception thrown while building or running the request becomes false instead of propagating.
   */
  fun ping(): Boolean {
    return try {
      val request = Request.Get(httpSession.getRequestURI("/api/kernelspecs"))
      httpSession.executeAndCheck(request, 200)
      true
    }
    catch (e: Exception) {
      false
    }
  }

  fun getSessions(): List<ObjectNode> {
    return httpSession.get("/api/sessions")
  }

  fun getSession(id: String): ObjectNode {
    return httpSession.get("/api/sessions", id)
  }

  /**
   * The body sent is {"path": notebookPath, "type": "notebook", "kernel": {"name": kernelName}},
   * so kernelName "python3" and path "nb/a.ipynb" give a kernel object holding only "name":
   * "python3".
   */
  fun postSession(kernelName: String, notebookPath: String): ObjectNode {
    val body = jackson.createObjectNode().also {
      it.put("path", notebookPath)
      it.put("type", "notebook")
      it.putObject("kernel").apply {
        this.put("name", kernelName)
      }
    }
    // A null reply from post is turned into a NullPointerException by the !! operator.
    return httpSession.post("/api/sessions", body.toString())!!
  }

  fun deleteSession(id: String) {
    httpSession.delete("/api/sessions", id)
  }

  /**
   * Fetches with an empty id and reads the "kernelspecs" field. Iterating a JsonNode yields its
   * values, so a map keyed by spec name becomes a list of spec objects, with non-object entries
   * dropped.
   */
  fun getKernelSpecs(): List<ObjectNode> {
    return httpSession
      .get("/api/kernelspecs", "")["kernelspecs"]
      .asSequence()
      .filterIsInstance<ObjectNode>()
      .toList()
  }

  fun getKernelSpec(name: String): ObjectNode {
    return httpSession.get("/api/kernelspecs", name)
  }

  fun getKernels(): List<ObjectNode> {
    return httpSession.get("/api/kernels")
  }

  fun getKernel(id: String): ObjectNode {
    return httpSession.get("/api/kernels", id)
  }

  fun postKernel(name: String): ObjectNode {
    val body = jackson.createObjectNode().also {
      it.put("name", name)
    }
    // The body is {"name": name}, serialised through the shared jackson mapper.
    return httpSession.post("/api/kernels", jackson.writeValueAsString(body))!!
  }

  fun deleteKernel(id: String) {
    httpSession.delete("/api/kernels", id)
  }

  fun interruptKernel(id: String) {
    // Sends an empty body and expects status 200; restart below follows the same pattern.
    httpSession.post("/api/kernels/$id/interrupt", "", 200)
  }

  fun restartKernel(id: String) {
    httpSession.post("/api/kernels/$id/restart", "", 200)
  }

}
