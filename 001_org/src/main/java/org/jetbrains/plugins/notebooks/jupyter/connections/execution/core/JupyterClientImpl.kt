/*
 * Implements JupyterClient on top of one HttpSession, which the REST client, the file contents API
 * and every kernel websocket share. Most calls are passed to JupyterRestClient, and the needed
 * fields are picked out of its JSON replies, while createWebSocketClientForKernel derives a ws
 * channels address from the connection URL.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import java.net.URI
import java.net.URL
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClientImpl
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
    private val httpSession: HttpSession,
) : JupyterClient {
    override val urlString: String = connectionParameters.urlString

    private val restClient = JupyterRestClient(httpSession)

    /**
     * Built once per client: the HTTP file API is wrapped in a tree cache, so cached contents live
     * as long as this client object.
     */
    override val fileContentsApi: CachingFileContentsApi =
        TreeCachingFileContentsApi(
            HttpSessionFileContentsApi(httpSession),
        )

    override fun getKernelId(kernelName: String): String? {
        // Posting the kernel name starts a kernel; the reply's "id" field becomes the result, or
        // null when the reply has no such field.
        return restClient.postKernel(kernelName).get("id")?.asText()
    }

    override fun getKernelSpecs(): List<JupyterKernelSpec> {
        // Specs that fromServerJson cannot parse yield null and are skipped.
        return restClient.getKernelSpecs().mapNotNull { JupyterKernelSpecBase.Companion.fromServerJson(it) }
    }

    override fun getKernelSpec(kernelName: String): JupyterKernelSpec {
        // Unlike getKernelSpecs, an unparsable spec here throws IllegalStateException instead of
        // being skipped.
        return JupyterKernelSpecBase.Companion.fromServerJson(restClient.getKernelSpec(kernelName)) ?: throw IllegalStateException()
    }

    override fun createSession(kernelName: String, notebookPath: String): JupyterSessionData {
        val responseJson = restClient.postSession(kernelName, notebookPath)
        // Reads "id" and "kernel"."id" without null checks, so a reply missing either field throws
        // instead of returning partial session data.
        val sessionId = responseJson.get("id").asText()
        val kernelInfoJson = responseJson.get("kernel")
        val kernelId = kernelInfoJson.get("id").asText()

        return JupyterSessionData(sessionId, kernelId)
    }

    override fun deleteSession(sessionId: String) {
        return restClient.deleteSession(sessionId)
    }

    override fun interrupt(kernelId: String) {
        restClient.interruptKernel(kernelId)
    }

    override fun restart(kernelId: String) {
        restClient.restartKernel(kernelId)
    }

    override fun createWebSocketClientForKernel(kernelId: String, onMessage: (WebSocketMessage) -> Unit): JupyterWebSocketClient {
        val wsUri = getWebSocketUri(URL(urlString), kernelId)

        return JupyterWebSocketClientImpl(
            wsUri = wsUri,
            httpSession = httpSession,
            onMessage = { _, content -> onMessage(content) },
        )
    }

    companion object {
        /**
         * Keeps the user info, host, port and query of the HTTP URL, sets the scheme to "ws",
         * drops any fragment, and resolves the kernel channels path against the URL's own path. A
         * URL without an explicit port gives -1, which URI leaves out of the result.
         */
        internal fun getWebSocketUri(url: URL, kernelId: String): URI {
            val urlPath = url.path
            val channelsPath = resolveURIPath(urlPath, "/api/kernels/$kernelId/channels")

            return URI("ws", url.userInfo, url.host, url.port, channelsPath, url.query, null)
        }
    }
}
