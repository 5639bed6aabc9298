/*
 * Holds the state of a wizard that sets up an SSH target: the connection data entered by the user,
 * the language runtime chosen for introspection, and rsync flags. applyChanges turns the
 * connection data into an SshConfig, either the chosen existing one or a newly registered one. It
 * attaches that config to the target and, for web deployment targets, also builds or updates a web
 * server config that uses it. prepareTarget then adds that server to the project and saves path
 * mappings, uploading files if asked, and doCommit turns on auto-upload when requested.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetWizardModel
import com.intellij.execution.target.getRuntimeType
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.plugins.remotesdk.enableAutoUploadChanges
import com.jetbrains.plugins.remotesdk.savePathMappingsAndUploadProjectFilesIfNeeded
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfigurationBase
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class SshTargetWizardModel private constructor(val project: Project,
                                               override val subject: SshTargetEnvironmentConfigurationBase,
                                               val connectionData: ConnectionData,
                                               val module: Module?)
  : TargetWizardModel(), Disposable {
  init {
    // Makes connectionData a child of this model, so disposing the model also disposes it; dispose
    // itself has nothing else to release.
    Disposer.register(this, connectionData)
  }

  constructor(project: Project,
              subject: SshTargetEnvironmentConfigurationBase,
              connectionData: ConnectionData = ConnectionData()) : this(project, subject, connectionData, module = null)

  constructor(module: Module,
              subject: SshTargetEnvironmentConfigurationBase,
              connectionData: ConnectionData = ConnectionData()) : this(module.project, subject, connectionData, module)

  var isCustomToolConfiguration: Boolean = false

  internal var canUseRsync = false
  internal var useRsync = true

  /**
   * Stores a default config built from the chosen runtime type; languageType is read back from
   * this config rather than kept in its own field.
   */
  private var _languageConfigForIntrospection: LanguageRuntimeConfiguration? = null
  val languageConfigForIntrospection: LanguageRuntimeConfiguration?
    get() = _languageConfigForIntrospection

  /**
   * Keeps prepareTarget from persisting and uploading twice; it is set only once a web deployment
   * target has gone through that step.
   */
  private var targetPrepared = false

  override fun applyChanges() {
    super.applyChanges()
    // The SSH config must be set on the subject before saveTargetName runs, because that method
    // finds the config through the subject to get its name.
    val sshConfig = getOrCreateSshConfig()
    subject.setSshConfig(sshConfig)
    if (subject is WebDeploymentTargetEnvironmentConfiguration) {
      subject.applyWebDeploymentConfiguration(sshConfig)
    }
    saveTargetName()
  }

  fun prepareTarget() {
    if (targetPrepared) return
    if (subject !is WebDeploymentTargetEnvironmentConfiguration) return
    subject.persistAndUploadProjectFiles(upload = subject.autoUploadProjectFiles)
    targetPrepared = true
  }

  override fun doCommit() {
    super.doCommit()
    if (subject !is WebDeploymentTargetEnvironmentConfiguration) return
    if (!subject.autoUploadProjectFiles) return
    subject.enableAutoUpload()
  }

  override fun dispose() {
  }

  var languageType: LanguageRuntimeType<*>?
    get() {
      val configForIntrospection = languageConfigForIntrospection ?: return null
      return getRuntimeType(configForIntrospection)
    }
    set(value) {
      // Setting a type always makes a fresh default config, dropping earlier settings; setting
      // null clears it, so the getter then returns null.
      _languageConfigForIntrospection = value?.createDefaultConfig() as LanguageRuntimeConfiguration?
    }

  internal fun resetLanguageConfigForIntrospection() {
    // Keeps the current runtime type but resets its settings to defaults; if no type is set, the
    // config stays null.
    _languageConfigForIntrospection = languageType?.createDefaultConfig() as LanguageRuntimeConfiguration?
  }

  internal fun getCurrentTargetConfiguration(): TargetEnvironmentConfiguration {
    // Copies the latest wizard input into the subject before returning it, so callers see values
    // that have not been applied yet.
    subject.setSshUiData(connectionData.getResultingSshUiData())
    return subject as TargetEnvironmentConfiguration
  }

  private fun WebDeploymentTargetEnvironmentConfiguration.applyWebDeploymentConfiguration(sshConfig: SshConfig) {
    // Reuses the server config already linked to this target when there is one, so repeated
    // applies keep the same id; otherwise a new id is taken.
    val serverConfig = findWebServerConfig(project)
                       ?: WebServerConfig(WebServerConfig.getNextId())

    // A new transfer config replaces any earlier one on every apply, and it carries only the SSH
    // config.
    val fileTransferConfig = FileTransferConfig()
    fileTransferConfig.sshConfig = sshConfig

    val id = serverConfig.id
    val name = sshConfig.name
    setUniqueName(serverConfig, project, id, name)
    serverConfig.fileTransferConfig = fileTransferConfig
    setWebServerConfig(serverConfig)
  }

  private fun WebDeploymentTargetEnvironmentConfiguration.persistAndUploadProjectFiles(upload: Boolean) {
    // Returns without doing anything if applyChanges has not linked a server config yet.
    val serverConfig = findWebServerConfig(project) ?: return
    val projectServersManager = GroupedServersConfigManager.getInstance(project)
    projectServersManager.addServer(serverConfig)
    savePathMappingsAndUploadProjectFilesIfNeeded(project, serverConfig, deploymentPathMappings, upload)
  }

  private fun WebDeploymentTargetEnvironmentConfiguration.enableAutoUpload() {
    val serverConfig = findWebServerConfig(project) ?: return
    val publishConfig = PublishConfig.getInstance(project)!!
    enableAutoUploadChanges(project, serverConfig, publishConfig)
  }

  private fun getOrCreateSshConfig(): SshConfig {
    return if (connectionData.useExistingConfig) {
      // When useExistingConfig is true, the code expects an existing config to have been chosen; a
      // null value would throw here.
      connectionData.existingConfig!!
    }
    else {
      val sshConfigManager = SshConfigManager.getInstance(null)
      val sshConfig = sshConfigManager.register(
        false, connectionData.host, connectionData.port.toString(), connectionData.username, connectionData.authType,
        connectionData.password, connectionData.passphrase, connectionData.savePassword, connectionData.savePassphrase,
        connectionData.privateKey, null
      )
      // A newly registered config may have no connection patch, so one is created and attached to
      // hold the chosen backend library.
      val configPatch = sshConfig.getConnectionConfigPatch() ?: SshConnectionConfigPatch().also {
        sshConfig.setConnectionConfigPatch(it)
      }
      configPatch.sshBackendLibrary = connectionData.getSelectedBackendLibrary();
      return sshConfig
    }
  }

  fun saveTargetName() {
    val configName = subject.findSshConfig(project)?.presentableShortName
    // If no SSH config is found, the display name stays as it was.
    configName?.let { subject.setDisplayName(it) }
  }

  fun authStepHappened(): Boolean {
    // The authentication step only applies when a new connection is being defined, not when an
    // existing config is reused.
    return !connectionData.useExistingConfig
  }
}
