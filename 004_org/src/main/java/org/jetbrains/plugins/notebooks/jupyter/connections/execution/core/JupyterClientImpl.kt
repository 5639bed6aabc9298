/*
 * Implements JupyterClient over a single HttpSession. Kernel and session REST calls go through a
 * JupyterRestClient, and the raw JSON it returns is turned into kernel specs and session data.
 * File contents use a tree-caching layer over the same session, and kernel WebSocket clients are
 * also created by that session. List calls skip entries that fail to parse, while single-result
 * calls throw.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.diagnostic.logger
import java.net.URI
import java.net.URL
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.CachingFileContentsApi
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.HttpSessionFileContentsApi
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.TreeCachingFileContentsApi
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.resolveURIPath
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpecBase

class JupyterClientImpl(
  override val connectionParameters: JupyterConnectionParameters,
  private val httpSession: HttpSession
) : JupyterClient {

  /**
   * Read once at construction, so the WebSocket URI is always derived from the URL the parameters
   * had at that moment.
   */
  override val urlString: String = connectionParameters.urlString

  private val restClient = JupyterRestClient(httpSession)

  /**
   * One caching instance lives as long as this client, so cached file contents are shared by every
   * caller that uses fileContentsApi.
   */
  override val fileContentsApi: CachingFileContentsApi = TreeCachingFileContentsApi(HttpSessionFileContentsApi(httpSession))

  override fun getKernelId(kernelName: String): String? {
    val response = restClient.postKernel(kernelName)
    return response["id"]?.asText()
  }

  override fun getKernelSpecs(): List<JupyterKernelSpec> {
    // Specs that fromServerJson cannot read are dropped, so a partly malformed answer still yields
    // the readable specs.
    return restClient.getKernelSpecs().mapNotNull { JupyterKernelSpecBase.fromServerJson(it) }
  }

  override fun getKernelSpec(kernelName: String): JupyterKernelSpec {
    val node = restClient.getKernelSpec(kernelName)
    // An unreadable spec throws an IllegalStateException with no message instead of returning
    // null.
    return JupyterKernelSpecBase.fromServerJson(node) ?: throw IllegalStateException()
  }

  override fun listSessions(context: HttpSession.Request.Context): List<JupyterSessionData> {
    // Sessions without a textual id, kernel id or path are logged at debug level and left out of
    // the list.
    return restClient.getSessions(context).mapNotNull { parseJupyterSessionData(it) }
  }

  override fun createSession(kernelName: String, notebookPath: String): JupyterSessionData {
    // If the created session cannot be parsed, the debug log is written first and then the !!
    // throws NullPointerException.
    return parseJupyterSessionData(restClient.postSession(kernelName, notebookPath))!!
  }

  override fun deleteSession(sessionId: String) {
    restClient.deleteSession(sessionId)
  }

  override fun interrupt(kernelId: String) {
    restClient.interruptKernel(kernelId)
  }

  override fun restart(kernelId: String) {
    restClient.restartKernel(kernelId)
  }

  override fun createWebSocketClientForKernel(kernelId: String,
                                              onMessage: (WebSocketMessage) -> Unit): JupyterWebSocketClient {
    // The URL is parsed on each call, so an invalid urlString surfaces here as
    // MalformedURLException.
    val wsUri = getWebSocketUri(URL(urlString), kernelId)
    return httpSession.createWebSocketClient(wsUri, onMessage)
  }

  /** Returns null (and logs) when the session id, kernel id or path is missing or not textual. */
  private fun parseJupyterSessionData(node: ObjectNode): JupyterSessionData? {
    // Only textual nodes are accepted, so a numeric id gives null rather than its digits as text.
    val id = node["id"]?.takeIf { it.isTextual }?.asText()
    // The kernel id is nested: kernel must be a JSON object whose id field is textual.
    val kernelId = node["kernel"]?.takeIf { it.isObject }?.get("id")?.takeIf { it.isTextual }?.asText()
    val path = node["path"]?.takeIf { it.isTextual }?.asText()
    if (id == null || kernelId == null || path == null) {
      LOG.debug("Failed to parse a session in $this: $node")
      return null
    }
    return JupyterSessionData(id, kernelId, path)
  }

  companion object {
    private val LOG = logger<JupyterClientImpl>()

    /** Builds the kernel channels URI relative to the server's base path. */
    internal fun getWebSocketUri(url: URL, kernelId: String): URI {
      val path = url.path.resolveURIPath("/api/kernels/$kernelId/channels")
      return URI("ws", url.userInfo, url.host, url.port, path, url.query, null)
    }
  }
}
