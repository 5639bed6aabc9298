/*
 * Implements the Jupyter client on top of one shared HttpSession, covering the server's REST API
 * and a kernel's WebSocket channel. Kernel, kernel spec and session calls go through a
 * JupyterRestClient built on that session, and their JSON replies are converted into kernel specs
 * or session data. File contents are read through a tree-caching wrapper over the same session.
 * Talking to a kernel means opening a WebSocket at a channels path built from the server URI, and
 * the calling thread blocks until that socket is created.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.net.URI
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.apache.http.client.utils.URIBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterKernelCommunicationClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.CachingFileContentsApi
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.HttpSessionFileContentsApi
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.TreeCachingFileContentsApi
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.httpToWs
import org.jetbrains.plugins.notebooks.jupyter.connections.http.JupyterRestClientErrorResponseException
import org.jetbrains.plugins.notebooks.jupyter.connections.http.resolveURIPath
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpecBase

/**
 * Jupyter may have many session with the same or different kernels.
 * Notebook files may have many kernel_specs inside.
 */
internal class JupyterClientImpl(
  connectionParameters: JupyterConnectionParameters,
  private val httpSession: HttpSession
) : JupyterClient {
  /**
   * Base server URI, later turned into the kernel WebSocket address by getWebSocketUri.
   */
  val uri: URI = connectionParameters.location.uri

  private val restClient = JupyterRestClient(httpSession)

  override val fileContentsApi: CachingFileContentsApi = TreeCachingFileContentsApi(
    HttpSessionFileContentsApi(httpSession)
  )

  override fun startKernel(project: Project,
                           kernelName: String,
                           notebookPath: Path): String? =
    restClient.postKernel(kernelName)["id"]?.asText()

  override fun getKernelSpecs(): List<JupyterKernelSpec> =
    restClient.getKernelSpecs().mapNotNull(JupyterKernelSpecBase::fromServerJson)

  override fun getKernelSpec(kernelName: String): JupyterKernelSpec =
    JupyterKernelSpecBase.fromServerJson(restClient.getKernelSpec(kernelName)) ?: throw IllegalStateException()

  override fun getDefaultKernelSpec(): String? = restClient.getDefaultKernelSpec()

  override suspend fun listSessionsAsync(context: HttpSession.Request.Context): List<JupyterSessionData> =
    restClient.getSessionsAsync(context).mapNotNull(::parseJupyterSessionData)

  override fun createSession(project: Project, kernelName: String, notebookPath: String): JupyterSessionData =
    parseJupyterSessionData(restClient.postSession(kernelName, notebookPath))!!

  override fun deleteSession(sessionId: String) =
    restClient.deleteSession(sessionId)

  override fun interrupt(kernelId: String) {
    restClient.interruptKernel(kernelId)
  }

  override fun restart(kernelId: String) {
    restClient.restartKernel(kernelId)
  }


  override fun createWebSocketClientForKernel(
    kernelId: String,
    sessionId: String,
    onMessage: (JupyterMessage) -> Unit
  ): JupyterKernelCommunicationClient =
    kotlin.run {
      val wsUri = getWebSocketUri(uri, kernelId)
      val request = HttpSession.Request(HttpSession.Method.GET, wsUri)
      // runBlocking holds the caller's thread until the socket is created, and only the second
      // element of the result, the HTTP response, is kept.
      val response = runBlocking {
        httpSession.createWebSocketClient(request, onMessage)
      }.second

      // A null body means no socket was made, and the thrown exception carries the status code,
      // request and response.
      response.body
      ?: throw JupyterRestClientErrorResponseException(
        response.statusCode,
        "Failed to create a web socket",
        null,
        request,
        response
      )
    }

  /**
   * Every field must have the right JSON type, so a numeric "id" or a "kernel" that is a string
   * yields null rather than a coerced value.
   */
  private fun parseJupyterSessionData(node: ObjectNode): JupyterSessionData? {
    val id = node["id"]?.takeIf { it.isTextual }?.asText()
    val kernelId = node["kernel"]?.takeIf { it.isObject }?.get("id")?.takeIf { it.isTextual }?.asText()
    val path = node["path"]?.takeIf { it.isTextual }?.asText()

    return (if (id != null && kernelId != null && path != null) JupyterSessionData(id, kernelId, path) else null).also {
      if (it == null) {
        LOG.debug("Failed to parse a session in $this: $node")
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterClientImpl::class.java)

    /**
     * For kernel id "k1" the scheme is converted by httpToWs, and resolveURIPath combines the
     * server's own path with "/api/kernels/k1/channels".
     */
    fun getWebSocketUri(uri: URI, kernelId: String): URI =
      URIBuilder(httpToWs(uri))
        .setPath(resolveURIPath(uri.path, "/api/kernels/$kernelId/channels"))
        .build()
  }
}
