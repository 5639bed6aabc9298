/*
 * Declares the application service that gives out a JupyterServer for each set of connection
 * parameters and disposes them on reset. Subscribers to TOPIC are told about each server the
 * service newly creates.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.util.messages.Topic
import kotlin.jvm.JvmField
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

interface JupyterServers : Disposable {
    interface Listener {
        fun created(
            connectionParameters: JupyterConnectionParameters,
            jupyterServer: JupyterServer,
        )

        companion object {
            @JvmField
            val TOPIC: Topic<Listener> = Topic.create(Listener::class.java.canonicalName, Listener::class.java)
        }
    }

    fun getServer(connectionParameters: JupyterConnectionParameters): JupyterServer

    fun reset()

    companion object {
        // Resolves the implementation registered as an application-level service.
        fun getInstance(): JupyterServers = service()
    }
}
