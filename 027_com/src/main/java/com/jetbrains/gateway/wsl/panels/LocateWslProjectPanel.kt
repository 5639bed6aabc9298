/*
 * Adapts the shared remote project locator panel to a WSL distribution. On entering the step it
 * takes the distribution from the context, and path fields then browse inside that distribution
 * rather than a remote host. The terminal option is turned off.
 */
package com.jetbrains.gateway.wsl.panels

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.ui.browseWslPath
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.ui.TextFieldWithAutoCompletionWithBrowseButton
import com.jetbrains.gateway.ssh.panels.LocateRemoteProjectPanel
import com.jetbrains.gateway.wsl.WslMultistagePanelContext

internal class LocateWslProjectPanel(disposable: Disposable) :
  LocateRemoteProjectPanel<WslMultistagePanelContext>(disposable) {

  private lateinit var wslDistribution: WSLDistribution

  override fun extractName(context: WslMultistagePanelContext) = context.config?.presentableName

  override fun onEnter(context: WslMultistagePanelContext, isForward: Boolean) {
    // Throws if the context has no config. Until this line runs, reading the lateinit field in
    // setRemotePathTextFieldLater throws.
    wslDistribution = context.config!!
    super.onEnter(context, isForward)
  }

  override val supportsTerminal = false

  override fun setRemotePathTextFieldLater(textField: TextFieldWithAutoCompletionWithBrowseButton, foldersOnly: Boolean, validator: ComponentValidator) {
    val fileChooserDescriptor = if (foldersOnly)
      FileChooserDescriptorFactory.createSingleFolderDescriptor()
    else
      FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor()
    textField.browseWslPath(wslDistribution, textField, true, fileChooserDescriptor)
    // Clears the validator's current info, so no earlier message stays shown on the field.
    validator.updateInfo(null)
  }
}
