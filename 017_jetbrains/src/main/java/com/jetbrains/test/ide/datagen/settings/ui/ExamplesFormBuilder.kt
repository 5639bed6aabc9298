/*
 * Builds the form above the example expression. It holds a labeled VTL variable name field, the
 * examples drop-down link and a label for the expression, with texts from DatagenBundle.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.ui.components.DropDownLink
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.FormBuilder
import com.jetbrains.test.ide.datagen.DatagenBundle
import java.awt.Component

class ExamplesFormBuilder(
  private val model: GeneratorSettingsModel,
  private val examples: DropDownLink<String>
) : () -> Component {
  override fun invoke(): Component {
    // A top inset of 1 and labelOnTop false keep the label and field on one row.
    return FormBuilder.createFormBuilder()
      .addLabeledComponent(
        JBLabel(DatagenBundle.message("test.data.generator.vtl.var.name")), createVtlVariableTextField(model),
        1, false
      )
      .addComponent(examples)
      .addComponent(JBLabel(DatagenBundle.message("test.data.generator.expression")))
      .panel
  }
}
