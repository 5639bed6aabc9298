/*
 * Turns Docker-based Node.js remote interpreter credentials into a Docker target environment
 * request. createTargetEnvironmentRequest dispatches on the credentials type and only for Docker
 * credentials calls createDockerEnvironmentRequest. That method looks up the registered Docker
 * server by the credentials' account name, creates a runtime for it and fills a target
 * configuration that pulls the credentials' image. Container run options come from the run
 * configuration's copyable DockerContainerSettings, turned into a CLI string by getCliOptions. A
 * missing server or a failing runtime surfaces as ExecutionException.
 */
package com.jetbrains.nodejs.remote.docker

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.DockerCliPresentationUtil
import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.docker.remote.run.target.DockerRemoteRequest
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.interpreter.remote.NodeJSRemoteSdkAdditionalData
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.remote.ext.CredentialsCase
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.util.ServerRuntimeException
import com.jetbrains.nodejs.NodeJSBundle
import com.jetbrains.nodejs.run.NodeRemoteInterpreterTargetEnvironmentFactory

class NodeDockerInterpreterTargetEnvironmentFactory : NodeRemoteInterpreterTargetEnvironmentFactory {

  @Throws(ExecutionException::class)
  override fun createTargetEnvironmentRequest(remoteInterpreter: NodeJsRemoteInterpreter,
                                              project: Project,
                                              data: NodeJSRemoteSdkAdditionalData,
                                              options: NodeTargetRun.Options): TargetEnvironmentRequest? {
    // Left empty, so the method returns null, when the credentials are not Docker ones.
    val requestRef = Ref<TargetEnvironmentRequest>()
    data.connectionCredentials().switchType(arrayOf(
      CredentialsCase.create(DockerCredentialsType.getInstance()) { dockerCredentials ->
        requestRef.set(createDockerEnvironmentRequest(dockerCredentials, project, options))
      }
    ))
    return requestRef.get()
  }

  @Throws(ExecutionException::class)
  private fun createDockerEnvironmentRequest(dockerCredentials: DockerCredentialsHolder,
                                             project: Project,
                                             options: NodeTargetRun.Options): DockerRemoteRequest {
    // The account name doubles as the server name; only servers of the Docker cloud type are
    // searched.
    val server = RemoteServersManager.getInstance().findByName(dockerCredentials.accountName, DockerCloudType.getInstance())
    if (server == null) {
      throw ExecutionException(NodeJSBundle.message("remote.docker.cannot.find.docker.server.error.message",
                                                    dockerCredentials.accountName))
    }
    val configuration = server.configuration as DockerCloudConfiguration
    val dockerRuntime = try {
      RemoteDockerRuntime.create(configuration, project)
    }
    catch (e: ServerRuntimeException) {
      // The server error is rewrapped so callers only deal with ExecutionException, and it is kept
      // as the cause.
      throw ExecutionException(NodeJSBundle.message("remote.docker.cannot.create.docker.runtime"), e)
    }
    val targetEnvironmentConfiguration = DockerTargetEnvironmentConfiguration()
    targetEnvironmentConfiguration.values.dockerServerName = dockerCredentials.accountName
    // The image is pulled by the tag from the credentials instead of being built.
    targetEnvironmentConfiguration.values.buildNotPull = false
    targetEnvironmentConfiguration.values.pullImageConfig.tagToPull = dockerCredentials.imageName
    // Options are set only when a run configuration exists and carries container settings;
    // otherwise the container config keeps its defaults.
    getCliOptions(options.runConfiguration?.getCopyableUserData(DockerContainerSettings.KEY))?.let {
      targetEnvironmentConfiguration.values.containerConfig.setRunCliOptions(it)
    }
    return DockerRemoteRequest(dockerRuntime, targetEnvironmentConfiguration)
  }

  /**
   * Returns null when there are no settings. Otherwise it renders the settings as CLI tokens,
   * drops the "--entrypoint" token and makes sure "--rm" is present. For example, tokens ["-p",
   * "3000:3000"] become "-p 3000:3000 --rm".
   */
  private fun getCliOptions(settings: DockerContainerSettings?): String? {
    if (settings == null) {
      return null
    }
    val cliOptions = DockerCliPresentationUtil.toCliPresentationOptions(settings).toMutableList()
    cliOptions.remove("--entrypoint")
    // Adding only when absent keeps "--rm" from appearing twice; Docker then removes the container
    // once it exits.
    if (!cliOptions.contains(DEFAULT_CLI_OPTION)) {
      cliOptions.add(DEFAULT_CLI_OPTION)
    }
    return cliOptions.joinToString(" ")
  }

  companion object {
    private const val DEFAULT_CLI_OPTION = "--rm"
  }

}
