/*
 * Saves a ticked do-not-ask choice as the exit code in application-wide properties, keyed per
 * model; unticked boxes store nothing.
 */
package com.jetbrains.thinclient.unattendedHost.closeNotification

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.ui.DoNotAskOption
import com.jetbrains.rd.ide.model.GatewayExitCustomizationInfo

internal class UnattendedHostDoNotAskOption(private val model: GatewayExitCustomizationInfo) : DoNotAskOption.Adapter() {
  override fun rememberChoice(isSelected: Boolean, exitCode: Int) {
    if (isSelected) {
      val shouldHideKey = keyPrefix + model.key
      // With default 2, an exit code of 2 removes the entry rather than storing it.
      PropertiesComponent.getInstance().setValue(shouldHideKey, exitCode, 2)
    }
  }

  companion object {
    private val keyPrefix = ""
  }
}
