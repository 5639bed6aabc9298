/*
 * Starts a Python console inside a Docker container and sets up the socket link between the IDE
 * and the console script. The incoming command line is rewritten: its first parameter becomes the
 * runner script under the interpreter's helpers path, and the next two become newly found ports.
 * The client and server host addresses are then appended. Container settings (a project volume
 * mount and a port binding for the console side) ride on the command line as user data. The
 * command is launched through the Docker process utility, and the handler plus a communication
 * object are returned together.
 */
package com.jetbrains.python.docker.console

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remote.CredentialsType
import com.intellij.util.net.NetUtils
import com.jetbrains.python.console.PydevRemoteConsoleCommunication
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.debugger.PySourcePosition
import com.jetbrains.python.docker.INADDR_ANY
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.docker.getDockerCloudConfiguration
import com.jetbrains.python.docker.getDockerEngineAddress
import com.jetbrains.python.docker.getHostAddress
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import java.io.File

class PythonConsoleDockerProcessCreator : PythonConsoleRemoteProcessCreator<DockerCredentialsHolder> {
  companion object {
    private val LOG = Logger.getInstance(PythonConsoleDockerProcessCreator::class.java.name)
  }

  /**
   * Ties this creator to Docker credentials, matching the holder type the interface is
   * parameterized with.
   */
  override fun getCredentialsType(): CredentialsType<DockerCredentialsHolder> = DockerCredentialsType.getInstance()

  @Throws(ExecutionException::class)
  override fun createRemoteConsoleProcess(manager: PythonRemoteInterpreterManager,
                                          command: Array<out String>,
                                          env: MutableMap<String, String>,
                                          workDirectory: File,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: DockerCredentialsHolder): RemoteConsoleProcessData {
    val commandLine = GeneralCommandLine()
    commandLine.workDirectory = workDirectory
    commandLine.withParameters(*command)
    commandLine.environment.putAll(env)
    // Overwrites parameter 0 with the runner path, using Windows separators only when the
    // interpreter path is a Windows path; indices 1 and 2 are overwritten below, so the command
    // must already hold at least three parameters.
    commandLine.parametersList[0] = PythonRemoteInterpreterManager.toSystemDependent(
      File(data.helpersPath, runnerFileFromHelpers).path,
      PySourcePosition.isWindowsPath(data.interpreterPath))

    try {
      // Index 0 becomes the IDE-side server port and index 1 the console-side client port, e.g.
      // ports 5000 and 5001 give client 5001 at parameter 1 and server 5000 at parameter 2.
      val p = NetUtils.findAvailableSocketPorts(2)
      val configuration = getDockerCloudConfiguration(credentials)
      val serverHost = getHostAddress(configuration)
      val serverPort = p[0]
      val clientHost = INADDR_ANY
      val clientPort = p[1]
      commandLine.parametersList[1] = Integer.toString(clientPort)
      commandLine.parametersList[2] = Integer.toString(serverPort)
      // The hosts are appended after the ports, client host first, so the script receives them in
      // that order.
      commandLine.parametersList.add(clientHost)
      commandLine.parametersList.add(serverHost)

      val dockerContainerSettings = DockerContainerSettings()
      dockerContainerSettings.volumeBindings = createDefaultVolumeBindings(project)
      dockerContainerSettings.portBindings = createPythonConsolePortBindings(clientPort)
      // Must be attached before startDockerProcess, since the settings reach the container start
      // only through this user data key.
      commandLine.putUserData<DockerContainerSettings>(DockerContainerSettings.KEY, dockerContainerSettings)

      val connectionData = PyDockerProcessUtil.getPyDockerProcessConnectionData(data)
      val remoteProcessHandlerBase = PyDockerProcessUtil.startDockerProcess(project, connectionData, commandLine, pathMapper)
      val remoteProcess = remoteProcessHandlerBase.process

      if (LOG.isDebugEnabled) {
        LOG.debug("Using communication for Python console: port $serverPort on IDE side, port $clientPort on pydevconsole.py side")
      }

      // A null address is passed on unchanged to the communication object; the debug line then
      // reports the loopback interface.
      val dockerHost = getDockerEngineAddress(configuration)
      if (LOG.isDebugEnabled) {
        LOG.debug("Using ${dockerHost ?: "loopback interface"} address to connect to pydevconsole.py side")
      }

      val pydevConsoleCommunication = PydevRemoteConsoleCommunication(project, clientPort, remoteProcess, serverPort, dockerHost)

      return RemoteConsoleProcessData(remoteProcessHandlerBase, pydevConsoleCommunication)
    }
    catch (e: Exception) {
      // Every failure in setup or launch surfaces as an ExecutionException that keeps the original
      // message and cause.
      throw ExecutionException(e.message, e)
    }
  }

  /**
   * Publishes the same port number on host and container, with the host side bound to INADDR_ANY,
   * so the IDE can reach the console's client port.
   */
  private fun createPythonConsolePortBindings(pythonConsolePort: Int): List<DockerPortBindingImpl> {
    val portBinding = DockerPortBindingImpl()
    portBinding.hostIp = INADDR_ANY
    portBinding.hostPort = pythonConsolePort
    portBinding.containerPort = pythonConsolePort
    return arrayListOf(portBinding)
  }

  /**
   * Mounts the project's base path at /opt/project inside the container.
   */
  private fun createDefaultVolumeBindings(project: Project): ArrayList<DockerVolumeBindingImpl> {
    return arrayListOf(DockerVolumeBindingImpl("/opt/project", project.basePath, false))
  }
}
