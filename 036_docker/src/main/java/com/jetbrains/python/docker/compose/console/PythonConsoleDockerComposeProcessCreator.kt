package com.jetbrains.python.docker.compose.console

import com.intellij.docker.compose.configuration.beans.common.DockerComposePort
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerComposeCredentialsType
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
import com.jetbrains.python.docker.getDockerCloudConfiguration
import com.jetbrains.python.docker.getDockerEngineAddress
import com.jetbrains.python.docker.getHostAddress
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import java.io.File

class PythonConsoleDockerComposeProcessCreator : PythonConsoleRemoteProcessCreator<DockerComposeCredentialsHolder> {

  companion object {
    private val LOG: Logger = Logger.getInstance(PythonConsoleDockerComposeProcessCreator::class.java.name)
  }

  override fun getCredentialsType(): CredentialsType<DockerComposeCredentialsHolder> = DockerComposeCredentialsType.getInstance()

  @Throws(ExecutionException::class)
  override fun createRemoteConsoleProcess(manager: PythonRemoteInterpreterManager,
                                          command: Array<out String>,
                                          env: MutableMap<String, String>,
                                          workDirectory: File,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: DockerComposeCredentialsHolder): RemoteConsoleProcessData {
    val commandLine = GeneralCommandLine()
      .withWorkDirectory(workDirectory)
      .withParameters(*command)
      .withEnvironment(env)

    val helperPath = PythonRemoteInterpreterManager.toSystemDependent(
      File(data.helpersPath, runnerFileFromHelpers).path,
      PySourcePosition.isWindowsPath(data.interpreterPath))
    // Slot 0 becomes the runner script under the helpers path, with separators chosen by the
    // interpreter path's OS rather than the IDE's.
    commandLine.parametersList.set(0, helperPath)

    try {
      // Two distinct free local ports: index 0 is the IDE-side server and index 1 is the
      // console-side client.
      val ports = NetUtils.findAvailableSocketPorts(2)
      val dockerCloudConfiguration = getDockerCloudConfiguration(credentials)
      val serverHost = getHostAddress(dockerCloudConfiguration)
      val serverPort = ports[0]
      val clientHost = INADDR_ANY
      val clientPort = ports[1]

      // The command must already hold at least three parameters. Slots 1 and 2 take the client
      // port and then the server port, in that order.
      commandLine.parametersList.set(1, clientPort.toString())
      commandLine.parametersList.set(2, serverPort.toString())

      // Hosts are appended after the existing parameters, client host first and server host
      // second.
      commandLine.parametersList.add(clientHost)
      commandLine.parametersList.add(serverHost)

      // Only the client port is published, on all interfaces and with the same number inside and
      // out. The server port is not published because the console connects out to serverHost.
      val portBindings = listOf(DockerComposePort(INADDR_ANY, clientPort, clientPort))
      val handlerBase = startRemoteProcess(project, commandLine, data, pathMapper, portBindings)
      val process = handlerBase.process

      if (LOG.isDebugEnabled) {
        LOG.debug("Using communication for Python console: port $serverPort on IDE side, port $clientPort on pydevconsole.py side")
      }
      val pydevEngineAddress = getDockerEngineAddress(dockerCloudConfiguration)
      if (LOG.isDebugEnabled) {
        LOG.debug("Using ${pydevEngineAddress ?: "loopback interface"} address to connect to pydevconsole.py side")
      }
      val communicationDescription = PydevRemoteConsoleCommunication(project, clientPort, process, serverPort, pydevEngineAddress)

      return RemoteConsoleProcessData(handlerBase, communicationDescription)
    }
    catch (e: Exception) {
      // Any failure, including host detection or account lookup throwing IllegalStateException,
      // reaches the caller as ExecutionException.
      throw ExecutionException(e.message, e)
    }
  }

}
