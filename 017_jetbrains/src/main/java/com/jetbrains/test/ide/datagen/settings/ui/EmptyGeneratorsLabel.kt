package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.ui.components.JBLabel
import com.jetbrains.test.ide.datagen.DatagenBundle
import java.awt.Component
import javax.swing.SwingConstants

/**
 * Component that is shown when there are no generators available
 */
object EmptyGeneratorsLabel: () -> Component {
  /**
   * A fresh label on every call, since one Swing component can sit in only one parent.
   */
  override fun invoke(): Component = JBLabel(DatagenBundle.message("test.data.generator.empty.generators.message"), SwingConstants.CENTER)
}
