/*
 * Edits the module's Flask flag through a three-state checkbox: any change to the box marks the
 * page modified, and apply writes the box's selection into the module configuration and clears
 * that mark.
 */
package com.jetbrains.flask.configuration

import com.intellij.openapi.module.Module
import com.intellij.openapi.options.Configurable
import com.intellij.util.ui.ThreeStateCheckBox
import java.awt.FlowLayout
import javax.swing.JLabel
import javax.swing.JPanel

class FlaskModuleConfigurable(private val module: Module) : Configurable {

  private val checkbox = object : ThreeStateCheckBox(getFlaskConfiguration(module).enabled.let { stateByValue(it) }) {
    // A click on a selected box passes false and any other state passes true, so after the first
    // click the box only alternates between the two plain states.
    override fun nextState(): State = state.let { stateByValue(it != State.SELECTED) }
  }

  private var modified = false

  init {
    checkbox.addChangeListener {
      modified = true
    }
  }

  override fun getDisplayName(): String {
    return "Flask"
  }

  override fun createComponent(): JPanel {
    val panel = JPanel(FlowLayout(FlowLayout.LEFT, 1, 1))

    val framework = JPanel(FlowLayout())
    framework.add(JLabel("Flask integration:"))
    framework.add(checkbox)

    panel.add(framework)

    return panel
  }

  override fun isModified(): Boolean {
    return modified
  }

  override fun apply() {
    // A plain Boolean is stored here, so once applied the flag is no longer null.
    getFlaskConfiguration(module).enabled = checkbox.isSelected
    modified = false
  }

}
