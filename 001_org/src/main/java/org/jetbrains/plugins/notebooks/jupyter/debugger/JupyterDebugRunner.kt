package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterMessageResultWaiter
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

/**
 * Starts the debug session of a cell: a JupyterDebugProcess listening on a loopback port, the kernel told to attach its
 * debugger there; once it has connected, the notifier runs the cell.
 */
object JupyterDebugRunner {
  private val LOG = Logger.getInstance(JupyterDebugRunner::class.java)

  fun createDebugSession(project: Project, jupyterCell: JupyterCell, notifier: DebugConnectionNotifier) {
    val serverSocket = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    var process: JupyterDebugProcess? = null
    val session = XDebuggerManager.getInstance(project).startSessionAndShowTab(
      JupyterBundle.message("Jupyter.debugger.session.name"), null, object : XDebugProcessStarter() {
      override fun start(session: XDebugSession) = JupyterDebugProcess(session).also { process = it }
    })
    val debugProcess = process
    if (session == null || debugProcess == null) {
      // the host made no session: nothing will connect
      serverSocket.close()
      return
    }
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        serverSocket.use {
          JupyterMessageResultWaiter(project, jupyterCell, JupyterDebugProcess.attachCommand(it.localPort), null).executeAndWait()
          it.accept()
          debugProcess.isConnected = true
        }
        notifier.executeAfterConnection(project, jupyterCell, session, null)
      }
      catch (e: IOException) {
        LOG.warn(e)
      }
    }
  }
}
