/*
 * Adds SSH folder-sync options to an interpreter setup dialog and saves the chosen folder mappings
 * to a web server configuration. The panel method acts only when the target is a temporary web
 * deployment configuration with SSH data. It seeds default mappings, shows them in a read-only
 * field whose button opens a sync dialog, and binds an auto-upload checkbox. That temporary
 * configuration is the shared state: the panel writes mappings and the flag into it, and apply
 * later reads them and saves them against the server configuration found from its argument.
 */
package com.jetbrains.python.remote.sdk.add.target

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.ui.unified.SshUiData
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.util.PathMappingSettings
import com.jetbrains.plugins.remotesdk.savePathMappingSettings
import com.jetbrains.plugins.remotesdk.target.webDeployment.TempWebDeploymentTargetEnvironmentConfiguration
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsUIUtil
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.remote.sdk.add.DeploymentPathMappings
import com.jetbrains.python.remote.sdk.add.wizard.ui.SyncFoldersDialog
import com.jetbrains.python.sdk.add.target.ProjectSync

class SshProjectSync(
  private val project: Project?,
  private val targetConfiguration: TargetEnvironmentConfiguration,
) : ProjectSync {
  override fun extendDialogPanelWithOptionalFields(panel: Panel, targetEnvConf: TargetEnvironmentConfiguration) {
    // Any other target type gets no extra rows.
    if (targetConfiguration !is TempWebDeploymentTargetEnvironmentConfiguration) return
    val tempSshData: SshUiData? = targetConfiguration.tempSshData
    // The sync dialog needs these credentials, so without SSH data the method logs a warning and
    // adds no rows.
    val remoteCredentials: RemoteCredentials = tempSshData?.copyToCredentials()
                            ?: run {
                              LOG.warn("Failed to obtain SSH connection credentials for $targetConfiguration")
                              return
                            }

    // Existing mappings are overwritten with defaults only when a project exists; with a null
    // project they stay as they were.
    if (project != null) {
      targetConfiguration.deploymentPathMappings = DeploymentPathMappings.createDefaultDeploymentPathMappings(project)
    }

    panel.row(PySshInterpreterBundle.message("ssh.connection.wizard.sync.folders.label.text")) {
      cell(TextFieldWithBrowseButton()).applyToComponent {
        // Presentation, and later the dialog, fall back to the default project when none is given.
        text = updatePathMappingsTextField(project ?: getDefaultProject(), targetConfiguration.deploymentPathMappings)
        isEditable = false
        addActionListener {
          val dialog = SyncFoldersDialog(project ?: getDefaultProject(), remoteCredentials, targetConfiguration.deploymentPathMappings)
          dialog.pack()
          // Only a confirmed dialog replaces the mappings and the field text; Cancel leaves both
          // unchanged.
          if (dialog.showAndGet()) {
            val newDeploymentPathMappings = dialog.deploymentPathMappings
            targetConfiguration.deploymentPathMappings = newDeploymentPathMappings
            text = updatePathMappingsTextField(project ?: getDefaultProject(), newDeploymentPathMappings)
          }
        }
      }
        .bind({ targetConfiguration.deploymentPathMappings },
              { component, mappings -> component.text = updatePathMappingsTextField(project ?: getDefaultProject(), mappings) },
              targetConfiguration::deploymentPathMappings.toMutableProperty())
        .align(AlignX.FILL)
    }

    panel.row {
      checkBox(PySshInterpreterBundle.message("ssh.connection.wizard.automatically.upload.project.files.checkbox.text"))
        .bindSelected(targetConfiguration::autoUploadProjectFiles)
    }
  }

  /**
   * Does nothing unless the argument is a web deployment configuration and this instance's target
   * is the temporary one; a missing server configuration throws IllegalStateException rather than
   * being skipped.
   */
  override fun apply(configuration: TargetEnvironmentConfiguration) {
    (configuration as? WebDeploymentTargetEnvironmentConfiguration)?.let { webDeploymentConfig ->
      (targetConfiguration as? TempWebDeploymentTargetEnvironmentConfiguration)?.let { tempTargetConfig ->
        val serverConfig = webDeploymentConfig.findWebServerConfig(project)
                           ?: throw IllegalStateException("Web server configuration is not found")

        savePathMappingSettings(project, serverConfig, tempTargetConfig.deploymentPathMappings, tempTargetConfig.autoUploadProjectFiles)
      }
    }
  }

  companion object {
    private val LOG = logger<SshProjectSync>()

    private fun toDeploymentPathMapping(mapping: DeploymentPathMapping): PathMappingSettings.PathMapping =
      PathMappingSettings.PathMapping(mapping.localPath, mapping.deployPath)

    /**
     * Builds the field text by turning each mapping's local and deploy paths into a PathMapping; a
     * null or empty presentation, for example for an empty list, shows the bundle's empty-mapping
     * message.
     */
    private fun updatePathMappingsTextField(project: Project, deploymentPathMapping: List<DeploymentPathMapping>): String {
      val pathMappings = deploymentPathMapping.map { toDeploymentPathMapping(it) }
      val presentation = RemoteMappingsUIUtil.getPresentation(project, pathMappings)
      return if (presentation.isNullOrEmpty()) PySshInterpreterBundle.message("ssh.connection.wizard.empty.path.mapping") else presentation
    }

    private fun getDefaultProject() = ProjectManager.getInstance().defaultProject
  }
}
