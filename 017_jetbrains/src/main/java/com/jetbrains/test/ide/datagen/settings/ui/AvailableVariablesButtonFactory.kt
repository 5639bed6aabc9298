/*
 * Builds a help-icon inplace button whose click flips the model's showAvailableVariables flag, so
 * repeated clicks alternate between showing and hiding.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.icons.AllIcons
import com.intellij.ui.InplaceButton
import com.jetbrains.test.ide.datagen.DatagenBundle

import java.awt.Component
import java.awt.event.ActionListener

class AvailableVariablesButtonFactory(
  private val model: GeneratorSettingsModel,
) : () -> Component {

  override fun invoke(): Component {
    return InplaceButton(
      DatagenBundle.message("test.data.generator.label.show.available.variables"),
      AllIcons.Actions.Help,
      ActionListener { model.showAvailableVariables.value = !model.showAvailableVariables.value },
    )
  }
}
