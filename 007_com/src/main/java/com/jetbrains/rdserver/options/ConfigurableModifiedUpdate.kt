/*
 * Copies the configurable's current isModified flag into the model's isModified property each time
 * it is invoked with Unit.
 */
package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.jetbrains.codeWithMe.model.ConfigurableModel

private class ConfigurableModifiedUpdate(private val configurable: Configurable, private val configurableModel: ConfigurableModel) :
  (Unit) -> Unit {
  override fun invoke(it: Unit) {
    configurableModel.isModified.set(configurable.isModified)
  }
}
