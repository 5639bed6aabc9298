/*
 * Attaches Docker container settings to Node.js run configurations whose interpreter uses Docker
 * credentials. The extension applies only when such credentials can be resolved. It persists the
 * settings as XML under its serialization id and edits them inside the main run configuration
 * editor. Settings read from XML are upgraded before being stored, so readers such as the Docker
 * target environment factory see them in upgraded form.
 */
package com.jetbrains.nodejs.remote.docker

import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.run.configuration.DockerContainerCliSettingsEditor
import com.intellij.execution.ExecutionException
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.javascript.nodejs.execution.runConfiguration.AbstractNodeRunConfigurationExtension
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.util.text.StringUtil
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.xmlb.XmlSerializer
import com.jetbrains.nodejs.remote.NodeRemoteInterpreterUtil
import org.jdom.Element

/**
 * Keeps the Docker container settings of a run configuration in its copyable user data
 * ([AbstractNodeTargetRunProfile.getCopyableUserData]).
 */
class NodeDockerRunConfigurationExtension : AbstractNodeRunConfigurationExtension() {

  /**
   * A failure to resolve the interpreter's SDK data counts as not applicable rather than as an
   * error.
   */
  override fun isApplicableFor(configuration: AbstractNodeTargetRunProfile): Boolean =
    getDockerCredentials(configuration) != null

  override fun shouldExtendMainEditor(): Boolean = true

  override fun getEditorTitle(): String? = null

  override fun getSerializationId(): String = "NodeDockerRunConfigurationExtension"
  override fun readExternal(runConfiguration: AbstractNodeTargetRunProfile, element: Element) {
    // The deserialized settings are asserted non-null.
    val settings = XmlSerializer.deserialize(element, DockerContainerSettings::class.java)!!
    // The settings are upgraded against the project before being stored in copyable user data.
    DockerContainerSettings.upgradeSettings(runConfiguration.project, settings, 2)
    runConfiguration.putCopyableUserData(DockerContainerSettings.KEY, settings)
  }

  override fun writeExternal(runConfiguration: AbstractNodeTargetRunProfile, element: Element) {
    val settings = runConfiguration.getCopyableUserData(DockerContainerSettings.KEY)
    // Without attached settings nothing is written and the element stays as it was.
    if (settings != null) {
      XmlSerializer.serializeInto(settings, element)
    }
  }

  override fun <P : AbstractNodeTargetRunProfile> createEditor(configuration: P): SettingsEditor<P> =
    DockerContainerCliSettingsEditor (configuration.project, { tryGetServer(configuration) })

  private fun getDockerCredentials(configuration: AbstractNodeTargetRunProfile): DockerCredentialsHolder? {
    val data = try {
      NodeRemoteInterpreterUtil.findRemoteSdkAdditionalData(configuration.project, configuration.interpreter)
    } catch (extEx: ExecutionException) {
      null
    }
    return data?.let { DockerCredentialsHolder.tryGetDockerCredentials(it) }
  }

  private fun tryGetServer(configuration: AbstractNodeTargetRunProfile): RemoteServer<*>? {
    val dockerCredentials = getDockerCredentials(configuration)
    if (dockerCredentials != null) {
      val accountName = dockerCredentials.accountName
      // An empty account name yields null without searching the registered servers.
      if (StringUtil.isNotEmpty(accountName)) {
        return RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance())
      }
    }
    return null
  }

}
