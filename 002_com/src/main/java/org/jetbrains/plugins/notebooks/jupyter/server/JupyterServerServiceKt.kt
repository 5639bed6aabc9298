/*
 * Tells whether a server state is terminal: only JupyterServerFinished yields true, which
 * JupyterServerService uses to decide that a module's execution must be replaced on the next
 * start.
 */
@file:JvmName("JupyterServerServiceKt")

package org.jetbrains.plugins.notebooks.jupyter.server

internal fun JupyterServerState.isFinished(): Boolean {
    return accept(object : JupyterServerState.Visitor<Boolean> {
        override fun visit(state: JupyterServerStopped): Boolean {
            return false
        }

        override fun visit(state: JupyterServerStarting): Boolean {
            return false
        }

        override fun visit(state: JupyterServerStarted): Boolean {
            return false
        }

        override fun visit(state: JupyterServerFinished): Boolean {
            return true
        }
    })
}
