/*
 * Provides the helpers the configuration editor builds its fields from: an enum-backed radio
 * button group, a lookup of the default React Native package, and a package field that accepts
 * either of two package names.
 */
@file:JvmName("ReactNativeConfigurationEditorKt")

package com.jetbrains.plugins.reactnative

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.openapi.project.Project
import com.intellij.util.ui.RadioButtonEnumModel
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.util.function.Supplier
import javax.swing.ButtonGroup
import javax.swing.JPanel
import javax.swing.JRadioButton

const val REACT_NATIVE_PACKAGE_NAME = "react-native"
const val REACT_NATIVE_CLI_PACKAGE_NAME = "@react-native-community/cli"

/**
 * Each enum constant must implement Supplier<String> to give its button label; otherwise the cast
 * fails at runtime. Buttons appear in the order the constants are declared.
 */
fun <T : Enum<T>> createRadioButtonGroup(enumClass: Class<T>, buttonPanel: JPanel): RadioButtonEnumModel<T> {
  // each enum constant supplies its own display name
  @Suppress("UNCHECKED_CAST")
  val buttons = enumClass.enumConstants.map { JRadioButton((it as Supplier<String>).get()) }
  val buttonGroup = ButtonGroup()
  buttons.forEachIndexed { index, button ->
    buttonGroup.add(button)
    buttonPanel.add(button)
    // Each button gets its own column in row 0, anchored west with a 20-pixel right gap. Only the
    // last column gets weightx 1.0 and takes all spare width, so the buttons stay packed to the
    // left. With three constants, for example, only column 2 stretches.
    val constraints = GridBagConstraints().apply {
      gridx = index
      gridy = 0
      insets = Insets(0, 0, 0, 20)
      anchor = GridBagConstraints.WEST
      if (index == buttons.size - 1) {
        weightx = 1.0
      }
    }
    (buttonPanel.layout as GridBagLayout).setConstraints(button, constraints)
  }
  return RadioButtonEnumModel.bindEnum(enumClass, buttonGroup)
}

/**
 * Tries the CLI package first and falls back to react-native only when the CLI package is not
 * found. Returns null if neither is found.
 */
fun findReactNativePackage(project: Project, nodeInterpreter: NodeJsInterpreter?): NodePackage? =
  NodePackage.findDefaultPackage(project, REACT_NATIVE_CLI_PACKAGE_NAME, nodeInterpreter) ?:
  NodePackage.findDefaultPackage(project, REACT_NATIVE_PACKAGE_NAME, nodeInterpreter)

/**
 * Accepts both package names, with the CLI package listed first.
 */
fun createReactNativePackageField(nodeInterpreterField: NodeJsInterpreterField): NodePackageField =
  NodePackageField(nodeInterpreterField,
                   NodePackageDescriptor(REACT_NATIVE_CLI_PACKAGE_NAME, REACT_NATIVE_PACKAGE_NAME), null)
