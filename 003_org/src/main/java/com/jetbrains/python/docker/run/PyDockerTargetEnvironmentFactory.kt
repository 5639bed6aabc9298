/*
 * Connects Docker to the Python target-environment mechanism. It declares the Docker target type,
 * recognizes Docker configurations, reports them as immutable and without package management
 * support, and names SDKs after their image tag. getPythonTargetInterpreter turns an SDK's
 * additional data into a Docker request wrapped for helpers. Legacy credential-based data goes
 * through a Docker server lookup, and target-aware data goes through TargetBasedSdks. Any other
 * data, or a non-Docker result, gives null.
 */
package com.jetbrains.python.docker.run

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.docker.remote.run.target.DockerRemoteRequest
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remote.run.target.configuration.DockerTargetType
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.TargetBasedSdks
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.execution.wsl.target.WslTargetType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Ref
import com.intellij.remote.ext.CredentialsCase
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.jetbrains.python.docker.run.target.HelpersAwareDockerTargetEnvironmentRequest
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import com.jetbrains.python.sdk.add.target.ProjectSync
import com.jetbrains.python.target.PyTargetAwareAdditionalData

class PyDockerTargetEnvironmentFactory : PythonInterpreterTargetEnvironmentFactory {

  override fun getTargetType(): TargetEnvironmentType<*> = dockerTargetType

  override fun isFor(configuration: TargetEnvironmentConfiguration): Boolean = configuration is DockerTargetEnvironmentConfiguration

  /**
   * Returns no project sync for any configuration.
   */
  override fun getProjectSync(project: Project?, configuration: TargetEnvironmentConfiguration): ProjectSync? = null

  /**
   * Takes the built tag when the configuration builds an image, and otherwise the tag to pull. For
   * example, version "Python 3.9" with tag "python:3.9" gives "Remote Python 3.9 Docker
   * (python:3.9)". A null version becomes "unknown interpreter", and a non-Docker configuration
   * returns null.
   */
  override fun getDefaultSdkName(project: Project?, data: PyTargetAwareAdditionalData, version: String?): String? {
    val configuration = data.targetEnvironmentConfiguration as? DockerTargetEnvironmentConfiguration ?: return null
    val values = configuration.values
    val imageTag = when {
      values.buildNotPull -> values.buildImageConfig.builtImageTag
      else -> values.pullImageConfig.tagToPull
    }
    return "Remote ${version ?: "unknown interpreter"} Docker ($imageTag)"
  }

  /**
   * Answers false only for Docker configurations and null for every other configuration, leaving
   * them undecided here.
   */
  override fun isMutable(configuration: TargetEnvironmentConfiguration): Boolean? = when (configuration) {
    is DockerTargetEnvironmentConfiguration -> false
    else -> null
  }

  /**
   * Uses the same three-way answer as isMutable: false for Docker, null otherwise.
   */
  override fun packageManagementSupported(evConfiguration: TargetEnvironmentConfiguration): Boolean? = when (evConfiguration) {
    is DockerTargetEnvironmentConfiguration -> false
    else -> null
  }

  /**
   * Holds a single entry, the WSL target type.
   */
  private val canProbablyRunCodeForeignTypes: List<Class<out TargetEnvironmentType<*>>> = listOf(
    WslTargetType::class.java)

  override fun getCanProbablyRunCodeForeignTypes(): List<Class<out TargetEnvironmentType<*>>> = canProbablyRunCodeForeignTypes

  override fun needAssociateWithModule() = true

  override fun getPythonTargetInterpreter(sdk: Sdk, project: Project): HelpersAwareTargetEnvironmentRequest? {
    val sdkAdditionalData = sdk.sdkAdditionalData
    return when (sdkAdditionalData) {
      is PyRemoteSdkAdditionalData -> {
        // The callback writes into this Ref. If the credentials are not of the Docker type, no
        // case runs, the Ref stays empty and the method returns null.
        val result = Ref<HelpersAwareTargetEnvironmentRequest?>()
        val cases = arrayOf(CredentialsCase.create(DockerCredentialsType.getInstance()) { dockerConnectionCredentials: DockerCredentialsHolder ->
          val dockerEnvironmentRequest = createDockerEnvironmentRequest(dockerConnectionCredentials)
          result.set(HelpersAwareDockerTargetEnvironmentRequest(dockerEnvironmentRequest))
        })
        // Only one case is supplied, so only Docker credentials produce a request.
        sdkAdditionalData.connectionCredentials().switchType(*cases)
        result.get()
      }
      is PyTargetAwareAdditionalData -> sdkAdditionalData.targetEnvironmentConfiguration
        ?.createEnvironmentRequest(ProjectManager.getInstance().defaultProject)
        .let { env ->
          val targetEnvironmentRequest = TargetBasedSdks.getTargetEnvironmentRequest(sdkAdditionalData, project)
          (targetEnvironmentRequest as? DockerRemoteRequest)?.let {
            // The request comes from TargetBasedSdks for this SDK and project. Only a
            // DockerRemoteRequest is wrapped; any other kind gives null.
            HelpersAwareDockerTargetEnvironmentRequest(
              targetEnvironmentRequest)
          }
        }
      else -> null
    }
  }

  companion object {

    /**
     * Looks up the extension on each access, and findExtensionOrFail throws if no DockerTargetType
     * is registered.
     */
    val dockerTargetType: DockerTargetType
      get() = TargetEnvironmentType.EXTENSION_NAME.findExtensionOrFail(DockerTargetType::class.java)
  }

  /**
   * Builds a request for legacy credentials by finding the Docker server named by the account
   * name. It throws IllegalStateException when no such server exists. The configuration always
   * pulls holder.imageName, so getDefaultSdkName would report that image as the tag.
   */
  private fun createDockerEnvironmentRequest(holder: DockerCredentialsHolder): DockerRemoteRequest {
    val server: RemoteServer<*> = RemoteServersManager.getInstance()
                                 .findByName(holder.accountName, DockerCloudType.getInstance())
                               ?: throw IllegalStateException("Cannot find Docker Server ${holder.accountName}")
    // The server was looked up by DockerCloudType, so its configuration is used as a
    // DockerCloudConfiguration.
    val dockerServer = server as RemoteServer<DockerCloudConfiguration>
    val configuration = dockerServer.configuration

    val dockerRuntime = RemoteDockerRuntime.create(configuration, null)
    val dockerTargetEnvironmentConfiguration: DockerTargetEnvironmentConfiguration = DockerTargetEnvironmentConfiguration().also {
      it.values.dockerServerName = holder.accountName
      it.values.buildNotPull = false
      it.values.pullImageConfig.tagToPull = holder.imageName
    }
    return DockerRemoteRequest(dockerRuntime, dockerTargetEnvironmentConfiguration)
  }

}
