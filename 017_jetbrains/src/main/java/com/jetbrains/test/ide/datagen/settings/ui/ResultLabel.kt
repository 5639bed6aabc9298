/*
 * Returns a new label with the localized result caption on each call; ExampleLayout puts it on the
 * west edge.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.ui.components.JBLabel
import com.jetbrains.test.ide.datagen.DatagenBundle
import java.awt.Component

/**
 * Label for example content result
 */
object ResultLabel: () -> Component {
  override fun invoke(): Component = JBLabel(DatagenBundle.message("test.data.generator.result"))
}
