/*
 * Starts a Python console inside a Docker container and connects to it over a TCP port. It picks a
 * free local port, rebuilds the console command line so it runs the helper script from the
 * interpreter's helpers path, and attaches container settings that mount the project and publish
 * that port. It then starts the process through PyDockerProcessUtil and waits for the console
 * server inside the container. Finally it connects a PydevConsoleCommunicationClient to the Docker
 * engine host, or to localhost. Any exception along the way is rethrown as an ExecutionException.
 */
package com.jetbrains.python.docker.console

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.docker.utils.DockerNetworkUtil
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remote.CredentialsType
import com.intellij.remote.RemoteProcess
import com.intellij.util.net.NetUtils
import com.jetbrains.python.console.PydevConsoleCli
import com.jetbrains.python.console.PydevConsoleCommunicationClient
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.debugger.PySourcePosition
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import java.io.File

internal class PythonConsoleDockerProcessCreator : PythonConsoleRemoteProcessCreator<DockerCredentialsHolder> {

  override fun getCredentialsType(): CredentialsType<DockerCredentialsHolder> = DockerCredentialsType.getInstance()

  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: DockerCredentialsHolder): RemoteConsoleProcessData {
    // The same number is used as host port and container port, so the client later connects to
    // clientPort on the host side without any translation.
    val clientPort = NetUtils.findAvailableSocketPort()
    PydevConsoleCli.setupPythonConsoleScriptInServerMode(commandLine, data, clientPort)
    val command = commandLine.parametersList.array
    val env = commandLine.environment
    val workDirectory = commandLine.workDirectory
    // A new command line is filled with the work directory, parameters and environment of the
    // prepared one. Its first parameter is then replaced by the runner script under the helpers
    // path, in Windows or Unix form depending on the interpreter path. For example, helpersPath
    // "/opt/helpers" and runner "pydev/pydevconsole.py" give "/opt/helpers/pydev/pydevconsole.py".
    val patchedCommandLine = GeneralCommandLine()
    patchedCommandLine.setWorkDirectory(workDirectory)
    patchedCommandLine.withParameters(*command)
    patchedCommandLine.environment.putAll(env)
    patchedCommandLine.parametersList.set(0, PythonRemoteInterpreterManager.toSystemDependent(
      File(data.helpersPath, runnerFileFromHelpers).path, PySourcePosition.isWindowsPath(data.interpreterPath)))
    try {
      val configuration = DockerNetworkUtil.getDockerCloudConfiguration(credentials.accountName)
      val dockerEngineAddress = DockerNetworkUtil.getDockerEngineAddress(configuration)
      val dockerContainerSettings = DockerContainerSettings()
      dockerContainerSettings.volumeBindings = createDefaultVolumeBindings(project)
      val portBindings = createPythonConsolePortBindings(clientPort)
      if (dockerEngineAddress == null) {
        // the console is reached through localhost, so the port is published on the loopback interface only
        portBindings.forEach { it.setHostIp("127.0.0.1") }
      }
      dockerContainerSettings.portBindings = portBindings
      // The container settings travel as user data on the command line, because startDockerProcess
      // below receives only the command line, the connection data and the path mapper.
      patchedCommandLine.putUserData(DockerContainerSettings.KEY, dockerContainerSettings)
      val connectionData = PyDockerProcessUtil.getPyDockerProcessConnectionData(data)
      val processHandler = PyDockerProcessUtil.startDockerProcess(project, connectionData, patchedCommandLine, pathMapper)
      val process = processHandler.process as RemoteProcess
      if (LOG.isDebugEnabled) {
        LOG.debug("Using communication for Python console: port $clientPort on pydevconsole.py side")
      }
      // Connecting before the console server has started would find nothing listening on the port,
      // so this wait must come before connect().
      PydevConsoleCli.waitForPythonConsoleServerToBeStarted(process)
      val dockerHost = dockerEngineAddress ?: "localhost"
      if (LOG.isDebugEnabled) {
        LOG.debug("Using $dockerHost address to connect to pydevconsole.py side")
      }
      val communication = PydevConsoleCommunicationClient(project, dockerHost, clientPort, process)
      communication.connect()
      return RemoteConsoleProcessData(communication, processHandler.commandLine, processHandler.process,
                                      processHandler.getRemoteSocketToLocalHostProvider())
    }
    catch (e: Exception) {
      // Wraps failures from the lookup, the start, the wait and the connect alike; e.message may
      // be null.
      throw ExecutionException(e.message, e)
    }
  }

  private fun createPythonConsolePortBindings(pythonConsolePort: Int): List<DockerPortBindingImpl> {
    val portBinding = DockerPortBindingImpl()
    portBinding.setHostIp("0.0.0.0")
    portBinding.setHostPort(pythonConsolePort)
    portBinding.setContainerPort(pythonConsolePort)
    return arrayListOf(portBinding)
  }

  /**
   * Mounts the project base path at /opt/project in the container.
   */
  private fun createDefaultVolumeBindings(project: Project): ArrayList<DockerVolumeBindingImpl> {
    val volumeBinding = DockerVolumeBindingImpl("/opt/project", project.basePath, false)
    return arrayListOf(volumeBinding)
  }

  companion object {
    /**
     * Used only for debug messages, each guarded by isDebugEnabled.
     */
    private val LOG = Logger.getInstance(PythonConsoleDockerProcessCreator::class.java.name)
  }
}
