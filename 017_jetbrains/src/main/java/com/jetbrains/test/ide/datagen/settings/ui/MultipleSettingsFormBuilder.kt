/*
 * Lays out, top to bottom, the examples link, the labeled prefix, delimiter and postfix fields,
 * and the available-variables panel. Every component is created by the caller, so this class only
 * arranges them and owns no state of its own.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.ui.components.DropDownLink
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.FormBuilder
import com.jetbrains.test.ide.datagen.DatagenBundle
import java.awt.Component
import javax.swing.JPanel

class MultipleSettingsFormBuilder(
  private val examplesDropDownLink: DropDownLink<String>,
  private val prefixTextField: ExpandableTextField,
  private val delimiterTextField: ExpandableTextField,
  private val postfixTextField: ExpandableTextField,
  private val showAvailableVariablesPanel: JPanel
) : () -> Component {
  override fun invoke(): Component {
    // FormBuilder stacks rows in call order, so the order of these calls is the order on screen,
    // and each label text comes from a DatagenBundle key.
    return FormBuilder.createFormBuilder()
      .addComponent(examplesDropDownLink)
      .addLabeledComponent(JBLabel(DatagenBundle.message("test.data.generator.multiple.prefix")), prefixTextField)
      .addLabeledComponent(JBLabel(DatagenBundle.message("test.data.generator.multiple.delimiter")), delimiterTextField)
      .addLabeledComponent(JBLabel(DatagenBundle.message("test.data.generator.multiple.postfix")), postfixTextField)
      .addComponent(showAvailableVariablesPanel)
      .panel
  }
}
