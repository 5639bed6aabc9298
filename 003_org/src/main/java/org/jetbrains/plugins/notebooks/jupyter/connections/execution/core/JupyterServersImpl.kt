/*
 * Caches one JupyterServer per connection parameters in a concurrent map. Each cached server is
 * registered as a child disposable of this service, and creation is announced on the message bus.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

class JupyterServersImpl : JupyterServers {
    private val servers = ConcurrentHashMap<JupyterConnectionParameters, JupyterServer>()

    override fun getServer(connectionParameters: JupyterConnectionParameters): JupyterServer {
        // A fresh server is built on every call, even when one is already cached. Only the
        // instance that wins putIfAbsent is registered with the disposer, announced and returned.
        val newInstance = JupyterServersFactory.create(connectionParameters)
        val oldInstance = servers.putIfAbsent(connectionParameters, newInstance)
        if (oldInstance == null) {
            Disposer.register(this, newInstance)
            ApplicationManager.getApplication().messageBus.syncPublisher(JupyterServers.Listener.TOPIC).created(connectionParameters, newInstance)
            return newInstance
        }
        return oldInstance
    }

    override fun reset() {
        // Iterating over a snapshot lets entries be removed while looping. Each server leaves the
        // map before it is disposed, so a concurrent getServer would create a new one rather than
        // return a disposed one.
        for ((k, v) in servers.toList()) {
            servers.remove(k)
            Disposer.dispose(v)
        }
    }

    /**
     * Disposing the service empties the cache exactly as reset does.
     */
    override fun dispose() = reset()
}
