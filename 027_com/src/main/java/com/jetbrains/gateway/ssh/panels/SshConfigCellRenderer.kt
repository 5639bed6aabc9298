/*
 * Draws each SSH config in a list as one line of text: a localized placeholder for the panel's
 * mock config, otherwise the config's descriptive short name and addition.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ui.ColoredListCellRenderer
import com.jetbrains.gateway.GatewayBundle
import javax.swing.JList

class SshConfigCellRenderer(private val panel: ChooseHostPanel) : ColoredListCellRenderer<SshConfig>() {
  override fun customizeCellRenderer(
    list: JList<out SshConfig>,
    value: SshConfig,
    index: Int,
    selected: Boolean,
    hasFocus: Boolean,
  ) {
    // `==` calls equals, so any config equal to the panel's mock entry shows the placeholder
    // instead of its own name.
    if (value == panel.mockSshConfig) {
      append(GatewayBundle.message("ssh.combo.noConfigsPlaceholder"))
    }
    else {
      val shortName = SshConfig.NameFormat.DESCRIPTIVE.getPresentableShortName(value)
      val addition = SshConfig.NameFormat.DESCRIPTIVE.getPresentableAddition(value)
      // The two descriptive parts are joined by a single space.
      append("$shortName $addition")
    }

  }
}
