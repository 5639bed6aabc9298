package org.jetbrains.plugins.notebooks.jupyter.server

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

/**
 * The state of a managed Jupyter server: stopped, starting, started (with its connection) or finished.
 */
sealed class JupyterServerState {
  abstract fun <T> accept(visitor: Visitor<T>): T

  interface Visitor<T> {
    fun visit(state: JupyterServerStopped): T
    fun visit(state: JupyterServerStarting): T
    fun visit(state: JupyterServerStarted): T
    fun visit(state: JupyterServerFinished): T
  }
}

class JupyterServerStopped : JupyterServerState() {
  override fun <T> accept(visitor: Visitor<T>): T = visitor.visit(this)
}

class JupyterServerStarting : JupyterServerState() {
  override fun <T> accept(visitor: Visitor<T>): T = visitor.visit(this)
}

class JupyterServerStarted(val connectionParameters: JupyterConnectionParameters) : JupyterServerState() {
  override fun <T> accept(visitor: Visitor<T>): T = visitor.visit(this)
}

class JupyterServerFinished : JupyterServerState() {
  override fun <T> accept(visitor: Visitor<T>): T = visitor.visit(this)
}

fun interface JupyterServerStateListener {
  fun stateChanged(state: JupyterServerState)
}

/** A finished server is over: its module may start a new one. */
fun isFinished(state: JupyterServerState): Boolean = state is JupyterServerFinished
