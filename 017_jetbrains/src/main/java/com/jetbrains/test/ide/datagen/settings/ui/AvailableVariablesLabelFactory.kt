/*
 * Supplies a fresh label with the bundle's expression text each time it is invoked, for use
 * wherever a component factory is expected.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.ui.components.JBLabel
import com.jetbrains.test.ide.datagen.DatagenBundle

import java.awt.Component

internal object AvailableVariablesLabelFactory : () -> Component {
  override fun invoke(): Component {
    return JBLabel(DatagenBundle.message("test.data.generator.expression"))
  }
}
