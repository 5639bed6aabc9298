/*
 * Starts a Python console inside a docker-compose service and sets up its two-way socket link with
 * the IDE. createRemoteConsoleProcess rewrites the console command: the helper script replaces
 * argument 0, two freshly found ports replace arguments 1 and 2, and the client and server hosts
 * are appended. It then publishes the client port, hands the command to startRemoteProcess, and
 * pairs the resulting handler with a PydevRemoteConsoleCommunication aimed at the Docker engine
 * address. startRemoteProcess patches the debugger, profiler and coverage parameter groups and
 * maps local paths to container paths. It then runs the command as a compose service with the
 * configured files, environment, volumes and published ports, and wraps the started process in a
 * process handler.
 */
package com.jetbrains.python.docker.compose.console

import com.intellij.docker.compose.configuration.beans.common.DockerComposePort
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.docker.remote.run.runtime.DockerExecProcess
import com.intellij.docker.remote.run.runtime.DockerUtil
import com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remote.CredentialsType
import com.intellij.remote.RemoteSdkException
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.AbstractPathMapper
import com.intellij.util.ArrayUtil
import com.intellij.util.PathMapper
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.net.NetUtils
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil
import com.jetbrains.python.console.PydevRemoteConsoleCommunication
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.debugger.PySourcePosition
import com.jetbrains.python.docker.INADDR_ANY
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.docker.compose.DockerComposeProcessStarterManager
import com.jetbrains.python.docker.getDockerCloudConfiguration
import com.jetbrains.python.docker.getDockerEngineAddress
import com.jetbrains.python.docker.getHostAddress
import com.jetbrains.python.remote.PyCommandLineStateUtil
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteProcessHandler
import com.jetbrains.python.remote.PyRemoteProcessHandlerBase
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PySshCommandLineStateUtil
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import com.jetbrains.python.sdk.PythonEnvUtil
import java.io.File
import java.io.IOException

/**
 * getCredentialsType ties this creator to docker-compose credentials; all real work happens in
 * createRemoteConsoleProcess.
 */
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
    // The incoming command must carry at least three parameters, because indexes 0, 1 and 2 are
    // overwritten below.
    val commandLine = GeneralCommandLine()
      .withWorkDirectory(workDirectory)
      .withParameters(*command)
      .withEnvironment(env)

    // Separators follow the interpreter path, because the script runs in the container; helpers
    // "/opt/helpers" plus "pydev/pydevconsole.py" stays "/opt/helpers/pydev/pydevconsole.py" for a
    // Linux interpreter path.
    val helperPath = PythonRemoteInterpreterManager.toSystemDependent(
      File(data.helpersPath, runnerFileFromHelpers).path,
      PySourcePosition.isWindowsPath(data.interpreterPath))
    commandLine.parametersList.set(0, helperPath)

    try {
      // Both ports are found free on the IDE machine: the first is the IDE's server port, and the
      // second is the console's client port, which is also published on the host under the same
      // number.
      val ports = NetUtils.findAvailableSocketPorts(2)
      val dockerCloudConfiguration = getDockerCloudConfiguration(credentials)
      // Can throw IllegalStateException for unsupported connections; the catch at the end turns it
      // into an ExecutionException.
      val serverHost = getHostAddress(dockerCloudConfiguration)
      val serverPort = ports[0]
      val clientHost = INADDR_ANY
      val clientPort = ports[1]

      commandLine.parametersList.set(1, clientPort.toString())
      commandLine.parametersList.set(2, serverPort.toString())

      commandLine.parametersList.add(clientHost)
      commandLine.parametersList.add(serverHost)

      // Publishing the client port as the same number on all interfaces lets the IDE reach the
      // console at engineHost:clientPort.
      val portBindings = mutableListOf(DockerComposePort(INADDR_ANY, clientPort, clientPort))
      val handlerBase = startRemoteProcess(project, commandLine, data, pathMapper, portBindings)
      val process = handlerBase.process

      if (LOG.isDebugEnabled) {
        LOG.debug("Using communication for Python console: port $serverPort on IDE side, port $clientPort on pydevconsole.py side")
      }
      // Null for a Unix socket connection, in which case the communication falls back to the
      // loopback interface, as the debug message states.
      val pydevEngineAddress = getDockerEngineAddress(dockerCloudConfiguration)
      if (LOG.isDebugEnabled) {
        LOG.debug("Using ${pydevEngineAddress ?: "loopback interface"} address to connect to pydevconsole.py side")
      }
      val communicationDescription = PydevRemoteConsoleCommunication(project, clientPort, process, serverPort, pydevEngineAddress)

      return RemoteConsoleProcessData(handlerBase, communicationDescription)
    }
    catch (e: Exception) {
      // Every failure is wrapped, including RemoteSdkException from startRemoteProcess and
      // IllegalStateException from the address lookups, so callers only handle ExecutionException.
      throw ExecutionException(e.message, e)
    }
  }

}

/**
 * Used to run Python console with a docker-compose service.
 */
internal fun startRemoteProcess(project: Project,
                                commandLine: GeneralCommandLine,
                                sdkAdditionalData: PyRemoteSdkAdditionalDataBase,
                                pathMapper: PyRemotePathMapper,
                                portBindings: MutableList<DockerComposePort>): PyRemoteProcessHandlerBase {

  // The connection data supplies the helpers and interpreter paths, compose files, service name,
  // extra envs and the socket provider used below.
  val data = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData)

  val exeGroup = commandLine.parametersList.getParamsGroup("Exe Options")
  if (exeGroup != null) PythonRemoteInterpreterManager.addUnbuffered(exeGroup)

  val dockerSocketProvider = data.pyRemoteSocketToLocalHostProvider
  val debugParams = commandLine.parametersList.getParamsGroup("Debugger")
  // Only non-empty groups are patched; the socket provider lets debugger and profiler connections
  // from the container reach the host.
  if (debugParams != null && debugParams.parameters.size > 0) {
    PySshCommandLineStateUtil.patchDebugParams(data.helpersPath, dockerSocketProvider, debugParams)
  }

  val profileParams = commandLine.parametersList.getParamsGroup("Profiler")
  if (profileParams != null && profileParams.parameters.size > 0) {
    PySshCommandLineStateUtil.patchProfileParams(data.interpreterPath, dockerSocketProvider, profileParams, commandLine.workDirectory,
                                                 pathMapper as PathMapper)
  }

  val coverageParams = commandLine.parametersList.getParamsGroup("Coverage")
  if (coverageParams != null && coverageParams.parameters.size > 0) {
    PySshCommandLineStateUtil.patchCoverageParams(data.interpreterPath, coverageParams, commandLine.workDirectory, pathMapper)
  }
  // Remapping and the working-directory conversion must happen before the command is flattened
  // into a string array below, which takes a snapshot of the parameters.
  PyCommandLineStateUtil.remap(data.interpreterPath, commandLine, pathMapper)
  if (commandLine.workDirectory != null) {
    commandLine.withWorkDirectory(pathMapper.convertToRemote(commandLine.workDirectory.path))
  }

  val command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null))
  val workingDir = if (commandLine.workDirectory != null) commandLine.workDirectory.path else null
  val volumesBinds = DockerComposeProcessStarterManager.setupVolumeBinds(project, null)
  // The result pairs the final command (first) with the remote working directory (second), both
  // used in the run command.
  val commandWithWorkingDir = RemoteProcessUtil.buildRemoteCommandLine(pathMapper as AbstractPathMapper, command, workingDir,
                                                                       data.interpreterPath)
  // Copies the environment, so setting the unbuffered variable does not alter the command line's
  // own map.
  val env = ContainerUtil.newHashMap(commandLine.environment)
  PythonEnvUtil.setPythonUnbuffered(env)
  try {
    val dockerComposeClient = DockerComposeProcessStarterManager.createDockerComposeClient(data, project)
    val helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerComposeClient.dockerRuntime)
    val serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient)

    // Also mounts the shared helpers volume and the de-duplicated project volumes;
    // withNoDeps(false) leaves compose's --no-deps option off, so the service's dependencies are
    // started too.
    val composeServiceRunCmd = serviceClient.runServiceCmd().withConfigurationPath(data.composeFilePaths)
      .withEnvs(data.envs)
      .withServiceName(data.composeServiceName)
      .withEnvironment(env)
      .withCommand(*commandWithWorkingDir.first)
      .withWorkingDir(commandWithWorkingDir.second)
      .withSharedVolume(helpersSharedVolume)
      .withPublishPorts(portBindings)
      .withVolumes(DockerComposeProcessStarterManager.removeRepeatedContainerPaths(volumesBinds.build()))
      .withNoDeps(false)

    val applicationRuntime = composeServiceRunCmd.exec()
    val process = DockerExecProcess.Factory.startProcessWithRemove(applicationRuntime)

    // The interpreter path is resolved against the running process before the handler is built
    // with the same path mapper and socket provider.
    return PyRemoteProcessHandler.createProcessHandler(process, PyDockerProcessUtil.getFullInterpreterPath(data, process),
                                                       commandLine, pathMapper, dockerSocketProvider)
  }
  catch (e: WrappedInternalServerErrorException) {
    throw DockerUtil.propagateInternalServerErrorException(e) as RemoteSdkException
  }
  catch (e: ServerRuntimeException) {
    throw DockerUtil.propagateRemoteSdkException(e) as RemoteSdkException
  }
  catch (e: IOException) {
    throw DockerUtil.propagateRemoteSdkException(e) as RemoteSdkException
  }
}
