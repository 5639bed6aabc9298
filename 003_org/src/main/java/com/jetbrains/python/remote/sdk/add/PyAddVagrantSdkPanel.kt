/*
 * A Swing panel for adding a Python interpreter that runs on a Vagrant machine. It stacks a
 * Vagrant credentials editor, an interpreter path field and a status panel at the top of the
 * panel. The path field's browse action fetches remote credentials from Vagrant support only when
 * the user clicks it. getOrCreateSdk copies the chosen Vagrant folder and machine into a
 * credentials holder and attaches it to new remote SDK data. It initializes the helpers path and
 * then creates the SDK from that data.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.remote.VagrantSupport
import com.intellij.ui.StatusPanel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType
import com.jetbrains.plugins.remotesdk.ui.RemoteBrowseActionListener
import com.jetbrains.plugins.remotesdk.ui.VagrantCredentialsEditor
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.sdk.add.PyAddSdkPanel
import icons.PythonIcons
import java.awt.BorderLayout
import javax.swing.Icon

class PyAddVagrantSdkPanel(private val project: Project?,
                           private val existingSdks: List<Sdk>,
                           private val vagrantSupport: VagrantSupport) : PyAddSdkPanel() {
  private val statusPanel = StatusPanel()
  private val icon = PythonIcons.Python.Vagrant
  /**
   * The editor reports its messages to the status panel shown below the form.
   */
  private val credentialsEditor = VagrantCredentialsEditor(vagrantSupport, project, statusPanel)
  /**
   * The field starts with "/usr/bin/python", and the user may type over it or browse.
   */
  private val interpreterPathField = TextFieldWithBrowseButton(JBTextField("/usr/bin/python"))

  init {
    layout = BorderLayout()

    val interpreterPathLabel = JBLabel(PythonProBundle.message("python.interpreter.path"))
    val form = FormBuilder()
        .addComponent(credentialsEditor.panel)
        .addLabeledComponent(interpreterPathLabel, interpreterPathField)
        .addComponent(statusPanel)

    // Anchoring to the path label aligns the editor's fields with the interpreter path field.
    credentialsEditor.anchor = interpreterPathLabel

    // If no Vagrant machine is selected, the consumer is never called and the browse dialog gets
    // no credentials.
    RemoteBrowseActionListener.addShowBrowseRemoteDialogAction(interpreterPathField, PySshInterpreterBundle.message("python.add.sdk.panel.vagrant.select.python.interpreter")) { f ->
      computeRemoteCredentials()?.let { f.consume(it) }
    }

    // NORTH keeps the form at its natural height at the top instead of stretching it.
    add(form.panel, BorderLayout.NORTH)
  }

  override fun getPanelName(): String = PySshInterpreterBundle.message("python.add.sdk.panel.name.vagrant")

  override fun getIcon(): Icon = icon

  override fun getOrCreateSdk(): Sdk {
    val data = PyRemoteSdkAdditionalData(interpreterPathField.text, false)
    val holder = VagrantBasedCredentialsHolder()

    // With no selection the holder stays empty but is still attached below.
    credentialsEditor.vagrantCredentials?.let {
      holder.vagrantFolder = it.vagrantFolder
      holder.machineName = it.machineName
    }

    data.setCredentials(VagrantCredentialsType.getInstance().credentialsKey, holder)
    // The helpers path is set on the data before the SDK is created from it.
    initializeHelpersPath(project, data)

    return createAndInitRemoteSdk(null, data, existingSdks, null)
  }

  override fun onSelected() {
    credentialsEditor.onSelected()
  }

  private fun computeRemoteCredentials(): RemoteCredentials? {
    val vagrantCredentials = credentialsEditor.vagrantCredentials
    // Returns null when no Vagrant machine is chosen. Otherwise Vagrant support resolves
    // credentials for the folder and machine name.
    return vagrantCredentials?.let { vagrantSupport.getCredentials(vagrantCredentials.vagrantFolder, vagrantCredentials.machineName) }
  }
}
