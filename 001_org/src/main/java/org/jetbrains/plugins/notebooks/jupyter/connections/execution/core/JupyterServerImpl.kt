/*
 * Holds the state for one server connection: an HTTP session built at construction, a client
 * created lazily on first access, and the last kernel specs fetched. updateKernelSpecs reads the
 * client, so calling it also creates the client if it does not exist yet. dispose only clears
 * latestStatus.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

class JupyterServerImpl(
  override val connectionParameters: JupyterConnectionParameters,
  var latestStatus: JupyterServerStatus? = null
) : JupyterServer {
  private val lock = Any()
  private val httpSession: HttpSession = HttpSession.create(connectionParameters)
  private lateinit var _client: JupyterClient

  @Volatile
  override var kernelSpecs: List<JupyterKernelSpec>? = null
    private set

  override val client: JupyterClient
    get() = synchronized(lock) {
      // The check and the assignment both run under lock, so threads that read client for the
      // first time at once all get the same JupyterClientImpl.
      if (!::_client.isInitialized)
        _client = JupyterClientImpl(connectionParameters, httpSession)
      _client
    }

  override fun updateKernelSpecs() {
    kernelSpecs = client.getKernelSpecs()
  }

  override fun dispose() {
    latestStatus = null
  }
}
