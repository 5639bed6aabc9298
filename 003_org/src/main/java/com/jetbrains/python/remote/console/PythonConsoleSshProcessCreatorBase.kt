/*
 * Starts a remote Python console over SSH and opens SSH port forwardings between local and remote
 * ports. createRemoteConsoleProcess picks a free local port and switches the console script to
 * server mode. It then starts the remote process, learns the script's port from it and tunnels the
 * local port there, so the console client connects to localhost. createRemoteTunnel uses a map of
 * one remote forwarding per SSH session. It drops closed sessions from that map first, then reuses
 * or creates the forwarding for the session it connects.
 */
package com.jetbrains.python.remote.console

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ssh.SshException
import com.intellij.ssh.SshSession
import com.intellij.ssh.connectionBuilder
import com.intellij.util.net.NetUtils
import com.jetbrains.python.console.PydevConsoleCli
import com.jetbrains.python.console.PydevConsoleCommunicationClient
import com.jetbrains.python.console.PydevConsoleRunnerImpl
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteProcessHandlerUtil
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import java.io.IOException
import java.util.Collections
import java.util.WeakHashMap

abstract class PythonConsoleSshProcessCreatorBase<T> : PythonConsoleRemoteProcessCreator<T> {
  private val LOG = Logger.getInstance(javaClass)
  /**
   * Remote port per SSH session. Keys are weak, so a session no longer referenced elsewhere can
   * vanish from the map. The map is synchronized so concurrent tunnel requests share it.
   */
  private val remotePortForwardings = Collections.synchronizedMap(WeakHashMap<SshSession, Int>())

  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: T): RemoteConsoleProcessData {
    // This local port becomes the near end of the tunnel to the script's port.
    val serverSocket = NetUtils.findAvailableSocketPort()
    PydevConsoleCli.setupPythonConsoleScriptInServerMode(commandLine, data)
    try {
      val result = PyRemoteProcessHandlerUtil.startRemoteProcess(project, commandLine, data, pathMapper)
      val handler = result.handler
      val sshProcess = result.process
      // The script's listening port comes from the running process, so the tunnel can only be
      // added after the start above.
      val remoteScriptPort = PydevConsoleRunnerImpl.getRemotePortFromProcess(sshProcess)
      sshProcess.addLocalTunnel(serverSocket, "localhost", remoteScriptPort)
      if (LOG.isDebugEnabled) {
        LOG.debug("Using tunneled communication for Python console: port $serverSocket (=> $remoteScriptPort) on pydevconsole.py side")
      }

      // The client talks to localhost because its traffic reaches the remote script through the
      // tunnel opened above.
      val consoleComm = PydevConsoleCommunicationClient(project, "localhost", serverSocket, sshProcess)
      consoleComm.connect()
      return RemoteConsoleProcessData(consoleComm, handler.commandLine, handler.process, handler.remoteSocketToLocalHostProvider)
    }
    catch (e: Exception) {
      // Any failure, including from connect(), is rethrown as ExecutionException with the original
      // as cause.
      throw ExecutionException(e.message, e)
    }
  }

  @Throws(IOException::class)
  override fun createRemoteTunnel(project: Project, data: PyRemoteSdkAdditionalDataBase, localPort: Int): Int {
    try {
      // close forwardings of stale sessions, connect to a remote host if needed
      remotePortForwardings.keys.removeIf { session -> !session.isConnected || !session.isOpen }
      val credentials = data.getRemoteSdkCredentials(project, false)
      // A stored forwarding is reused only if this connect returns a session equal to a key still
      // in the map.
      val sshSession = credentials.connectionBuilder(project).connect()

      // Port 0 lets the remote side pick the port, and the returned port is cached per session. A
      // later call on the same session gets the cached port even when localPort differs.
      val portForwarding = remotePortForwardings.computeIfAbsent(sshSession) { sshSession.addRemoteTunnel(0, "localhost", localPort) }
      return portForwarding
    }
    catch (e: SshException) {
      // SshException is wrapped to match the IOException declared by @Throws.
      throw IOException(e.message, e)
    }
  }
}
