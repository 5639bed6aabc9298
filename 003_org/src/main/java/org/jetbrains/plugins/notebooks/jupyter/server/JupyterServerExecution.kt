/*
 * Describes a running managed Jupyter server, which can be stopped, hands out its connection
 * parameters as a future, reports its state and accepts state listeners. Start and stop events go
 * to application-level subscribers through Listener.TOPIC.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.util.messages.Topic
import java.util.concurrent.Future
import kotlin.jvm.JvmField
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

interface JupyterServerExecution {
  fun stopServer(): Future<*>
  val connectionFuture: Future<JupyterConnectionParameters>
  val state: JupyterServerState
  fun addStateListener(listener: JupyterServerStateListener)

  interface Listener {
    fun managedServerStarted(jupyterServerExecution: JupyterServerExecution, connectionParameters: JupyterConnectionParameters)
    fun managedServerStopped(jupyterServerExecution: JupyterServerExecution)
    companion object {
      @Topic.AppLevel
      @JvmField
      val TOPIC = Topic(Listener::class.java, Topic.BroadcastDirection.NONE)
    }
  }
}
