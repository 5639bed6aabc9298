/*
 * Starts a Python console inside a Docker Compose service and connects the IDE to it.
 * createRemoteConsoleProcess picks a free local port and sets the console script up in server mode
 * on that port. It then copies the command line with the helpers runner as its first parameter and
 * hands the copy to startDockerComposeProcess, which publishes that same port. After the container
 * starts, it waits for the console server and connects a communication client through the Docker
 * engine host. It returns the client, command line, process and socket provider, turning any
 * failure into an ExecutionException.
 */
package com.jetbrains.python.docker.compose.console

import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.docker.utils.DockerNetworkUtil
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remote.CredentialsType
import com.intellij.util.PathMappingSettings
import com.intellij.util.net.NetUtils
import com.jetbrains.python.console.PydevConsoleCli
import com.jetbrains.python.console.PydevConsoleCommunication
import com.jetbrains.python.console.PydevConsoleCommunicationClient
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.debugger.PySourcePosition
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import java.io.File

class PythonConsoleDockerComposeProcessCreator : PythonConsoleRemoteProcessCreator<DockerComposeCredentialsHolder> {

  companion object {

    private val LOG: Logger = Logger.getInstance(PythonConsoleDockerComposeProcessCreator::class.java.name)

    /**
     * Container-side directory that the project base directory is mapped to.
     */
    private const val DOCKER_CONTAINER_PROJECT_PATH = "/opt/project"

    private fun buildDockerPathMappings(project: Project): PathMappingSettings {
      // Single mapping from project.basePath to /opt/project; the command line carries it as
      // ADDITIONAL_MAPPINGS.
      return PathMappingSettings(listOf(PathMappingSettings.PathMapping(project.basePath, DOCKER_CONTAINER_PROJECT_PATH)))
    }
  }

  override fun getCredentialsType(): CredentialsType<DockerComposeCredentialsHolder> {
    return DockerComposeCredentialsType.getInstance()
  }

  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: DockerComposeCredentialsHolder): RemoteConsoleProcessData {

    // Configure Python Console Script
    val clientPort = NetUtils.findAvailableSocketPort()
    // Called on the original before it is copied below, so whatever this setup puts into
    // commandLine is carried into the copy.
    PydevConsoleCli.setupPythonConsoleScriptInServerMode(commandLine, data, clientPort)

    // Copy the command line and point its first parameter at the runner in the helpers directory
    val command = commandLine.parametersList.array
    val env = commandLine.environment
    val workDirectory = commandLine.workDirectory
    // A fresh command line is filled from the original, so the patching done by
    // startDockerComposeProcess never touches the caller's commandLine.
    val patchedCommandLine = GeneralCommandLine()
    patchedCommandLine.workDirectory = workDirectory
    patchedCommandLine.withParameters(*command)
    patchedCommandLine.environment.putAll(env)
    // Replaces the first parameter with the runner under helpersPath, using separators that match
    // the interpreter path's style (Windows or not).
    patchedCommandLine.parametersList[0] = PythonRemoteInterpreterManager.toSystemDependent(
      File(data.helpersPath, runnerFileFromHelpers).path, PySourcePosition.isWindowsPath(data.interpreterPath))

    // Configure docker compose process
    try {
      // Attached before starting so the compose run sees the project-to-/opt/project mapping.
      patchedCommandLine.putUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS, buildDockerPathMappings(project))
      val configuration = DockerNetworkUtil.getDockerCloudConfiguration(credentials.accountName)
      // Binds clientPort to the same host port on all interfaces, e.g. 53000 inside maps to 53000
      // outside, so the client below can use one port number.
      val portBindings = listOf(DockerComposePort("0.0.0.0", clientPort, clientPort))

      val processHandler = startDockerComposeProcess(project, patchedCommandLine, data, pathMapper, portBindings)
      val process = processHandler.process
      if (LOG.isDebugEnabled) LOG.debug("Using communication for Python console: port $clientPort on pydevconsole.py side")

      // Falls back to localhost when the engine address is null.
      val dockerHost = DockerNetworkUtil.getDockerEngineAddress(configuration) ?: "localhost"
      if (LOG.isDebugEnabled) LOG.debug("Using $dockerHost address to connect to pydevconsole.py side")

      // Establish connection
      PydevConsoleCli.waitForPythonConsoleServerToBeStarted(process)
      val communicationClient = PydevConsoleCommunicationClient(project, dockerHost, clientPort, process)
      communicationClient.connect()
      val socketProvider = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(data).pyRemoteSocketToLocalHostProvider
      // The !! throws if the provider is null; the catch below then wraps it like any other
      // failure.
      return RemoteConsoleProcessData(communicationClient as PydevConsoleCommunication, processHandler.commandLine, process,
        socketProvider!!)
    }
    catch (e: Exception) {
      // Every exception, including the one from !!, is rethrown as ExecutionException with the
      // same message and cause.
      throw ExecutionException(e.message, e)
    }
  }
}
