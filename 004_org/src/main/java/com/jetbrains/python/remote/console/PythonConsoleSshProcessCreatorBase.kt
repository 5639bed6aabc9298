/*
 * Runs a Python console on a remote host and connects it to the IDE over SSH tunnels.
 * createRemoteConsoleProcess starts the console script in server mode and gets the port it listens
 * on. It then forwards a free local port to that port and connects a communication client through
 * the tunnel. createRemoteTunnel works the other way, exposing a local port on the remote side. It
 * keeps one remote port per SSH session in a shared map that is synchronized and has weak keys.
 */
package com.jetbrains.python.remote.console

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.SdkAdditionalData
import com.intellij.ssh.SshSession
import com.intellij.ssh.SshTransportException
import com.intellij.ssh.connectionBuilder
import com.intellij.util.containers.ContainerUtil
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

abstract class PythonConsoleSshProcessCreatorBase<T> : PythonConsoleRemoteProcessCreator<T> {
  private val LOG: Logger = Logger.getInstance(this.javaClass)

  /**
   * Weak keys let sessions that are no longer referenced elsewhere drop out. The synchronized
   * wrapper allows concurrent tunnel requests.
   */
  private val remotePortForwardings: MutableMap<SshSession, Int> =
    Collections.synchronizedMap(ContainerUtil.createWeakMap())

  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: T): RemoteConsoleProcessData {
    // This is the local end of the tunnel, picked before the remote process starts.
    val scriptPort = NetUtils.findAvailableSocketPort()

    val sdkAdditionalData = data as SdkAdditionalData
    // This must run before startRemoteProcess, because it changes the command line that gets
    // launched.
    PydevConsoleCli.setupPythonConsoleScriptInServerMode(commandLine, sdkAdditionalData)

    try {
      val result = PyRemoteProcessHandlerUtil.startRemoteProcess(project, commandLine, data, pathMapper)
      val handler = result.handler
      val remoteProcess = result.process

      // The remote port is known only after the process is running, so the tunnel can't be set up
      // earlier.
      val remoteScriptPort = PydevConsoleRunnerImpl.getRemotePortFromProcess(remoteProcess)

      // Local connections to scriptPort now reach remoteScriptPort on the remote host.
      remoteProcess.addLocalTunnel(scriptPort, "localhost", remoteScriptPort)
      if (LOG.isDebugEnabled) {
        LOG.debug("Using tunneled communication for Python console:"
                  + " port " + scriptPort + " (=> " + remoteScriptPort + ") on pydevconsole.py side")
      }

      val remoteConsoleCommunication =
        PydevConsoleCommunicationClient(project, "localhost", scriptPort, remoteProcess)
      // The client connects only after the tunnel exists, because it reaches the script through
      // localhost:scriptPort.
      remoteConsoleCommunication.connect()
      return RemoteConsoleProcessData(handler, remoteConsoleCommunication, handler.commandLine, handler.process,
                                      handler.remoteSocketToLocalHostProvider)
    }
    catch (e: Exception) {
      // Any failure is wrapped as an ExecutionException, keeping its message and cause.
      throw ExecutionException(e.message, e)
    }
  }

  @Throws(IOException::class)
  override fun createRemoteTunnel(project: Project, data: PyRemoteSdkAdditionalDataBase, localPort: Int): Int {
    try {
      // forget forwardings of sessions that are no longer connected
      remotePortForwardings.keys.removeIf { session: SshSession -> !session.isConnected }
      val credentials = data.getRemoteSdkCredentials(project, false)
      val session = credentials.connectionBuilder(project).connect()
      // A session already in the map keeps its first remote port. For example, a first call with
      // localPort 5000 gets remote port R, and a later call on the same session with 6000 also
      // returns R.
      return remotePortForwardings.computeIfAbsent(session) { sshSession: SshSession ->
        sshSession.addRemoteTunnelWithRandomRemotePort("localhost", localPort)
      }
    }
    catch (e: SshTransportException) {
      // SSH transport failures are rethrown as the IOException this method declares.
      throw IOException(e.message, e)
    }
  }
}
