/*
 * Caches one JupyterServerImpl per distinct connection parameters in a concurrent map. getServer
 * creates the server on the first request for a key, and reset or dispose disposes every cached
 * server and then empties the map.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import java.util.concurrent.ConcurrentHashMap

class JupyterServersImpl : JupyterServers {
  private val servers: MutableMap<JupyterConnectionParameters, JupyterServer> = ConcurrentHashMap()

  override fun getServer(connectionParameters: JupyterConnectionParameters): JupyterServer {
    // computeIfAbsent runs the factory at most once per key, so equal parameters share one server
    // and its HTTP session.
    return servers.computeIfAbsent(connectionParameters) { newConnectionParameters ->
      JupyterServerImpl(newConnectionParameters)
    }
  }

  override fun reset() {
    servers.values.forEach {
      it.dispose()
    }

    servers.clear()
  }

  override fun dispose() {
    reset()
  }
}
