/*
 * Runs a command as a one-off container of a Docker Compose service for a remote Python SDK and
 * returns its process handler. startDockerComposeProcess patches the given command line in place:
 * it makes the process unbuffered, applies the Docker patch, remaps paths, and converts the
 * working directory to its container path. It then flattens the result and rebuilds it as a remote
 * command with a working directory. Finally it issues the compose run with the helpers shared
 * volume, published ports and project volume binds. Docker server and IO errors are rethrown
 * through DockerUtil.
 */
@file:JvmName("PythonConsoleDockerComposeProcessCreatorKt")

package com.jetbrains.python.docker.compose.console

import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.remote.run.runtime.DockerUtil
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.docker.remoteRunRuntime.WrappedInternalServerErrorException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseOSProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.ArrayUtil
import com.jetbrains.python.docker.PyDockerCommandLinePatcher
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.docker.compose.PyDockerComposeProcessUtil
import com.jetbrains.python.remote.PyCommandLineStateUtil
import com.jetbrains.python.remote.PyRemoteInterpreterCommandLineUtil
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import com.jetbrains.python.sdk.PythonEnvUtil
import java.io.IOException

/**
 * Mutates commandLine, so callers that need the original pass a copy, as the console creator does.
 */
internal fun startDockerComposeProcess(project: Project,
                                       commandLine: GeneralCommandLine,
                                       sdkAdditionalData: PyRemoteSdkAdditionalDataBase,
                                       pathMapper: PyRemotePathMapper,
                                       portBindings: List<DockerComposePort>): BaseOSProcessHandler {

  // Obtain the connection data and socket provider and patch the command line for Docker
  val data = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData)
  // Only applied when the command line has an "Exe Options" group; otherwise skipped.
  commandLine.parametersList.getParamsGroup("Exe Options")?.let { PythonRemoteInterpreterManager.addUnbuffered(it) }
  val dockerSocketProvider = data.pyRemoteSocketToLocalHostProvider
  PyDockerCommandLinePatcher.patchCommandLineForDocker(commandLine, data, dockerSocketProvider, pathMapper)
  // Runs after the Docker patch so the remapping also covers what the patch added.
  PyCommandLineStateUtil.remap(data.interpreterPath, commandLine, pathMapper)
  // A null working directory stays null; otherwise it becomes the container-side path.
  if (commandLine.workDirectory != null) commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.workDirectory!!.path))

  // get current command line and working directory
  val command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null))
  val workingDir = commandLine.workDirectory?.path

  val volumesBinds = PyDockerComposeProcessUtil.setupVolumeBinds(project, null)

  // Correct python paths
  val commandWithWorkingDir = PyRemoteInterpreterCommandLineUtil.buildRemoteCommandLine(pathMapper, command, workingDir,
                                                                                        data.interpreterPath)
  // Copy of the environment, so setting unbuffered output here leaves commandLine.environment
  // unchanged.
  val env = commandLine.environment.toMutableMap()
  PythonEnvUtil.setPythonUnbuffered(env)

  try {
    val dockerRuntime = RemoteDockerRuntime.create(data.account, project)
    val helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerRuntime)
    val serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime)
    // withNoDeps(false) lets dependent services start, and withRemove(true) removes the container
    // after it exits.
    return serviceClient.runServiceCmd()
      .withConfigurationPath(data.composeFilePaths)
      .withEnvs(data.envs)
      .withServiceName(data.composeServiceName)
      .withEnvironment(env)
      .withCommand(*commandWithWorkingDir.first)
      .withWorkingDir(commandWithWorkingDir.second)
      .withSharedVolume(helpersSharedVolume)
      .withPublishPorts(portBindings)
      .withVolumes(PyDockerComposeProcessUtil.removeRepeatedContainerPaths(volumesBinds.build()))
      .withNoDeps(false)
      .withRemove(true).execute()
  }
  catch (e: WrappedInternalServerErrorException) {
    // Wrapped internal server errors go through their own propagation, separate from other server
    // errors.
    throw DockerUtil.propagateInternalServerErrorException(e as ServerRuntimeException)
  }
  catch (e: ServerRuntimeException) {
    throw DockerUtil.propagateRemoteSdkException(e)
  }
  catch (e: IOException) {
    // IO failures from creating the runtime or running the service use the same propagation as
    // server errors.
    throw DockerUtil.propagateRemoteSdkException(e)
  }
}
