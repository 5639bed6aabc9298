/*
 * Settings editor for the Flask server run configuration, built from two parts: a shared Python
 * options form, and Flask-specific widgets bound to FlaskRunServerOptions through a FieldBinder.
 * resetEditorFrom and applyEditorTo copy in both directions through both parts. The binder only
 * knows the fields registered in createEditor, so its copies cover just those widgets. Choosing a
 * target type swaps which input edits the single target value and enables the application field as
 * the target and Flask version require.
 */
package com.jetbrains.flask.runServer

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.intellij.util.ui.FormBuilder
import com.jetbrains.PySymbolFieldWithBrowseButton
import com.jetbrains.extenstions.ContextAnchor
import com.jetbrains.extenstions.ModuleBasedContextAnchor
import com.jetbrains.extenstions.ProjectSdkContextAnchor
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.PyBrowseActionListener
import com.jetbrains.python.run.PyCommonOptionsFormFactory
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant
import com.jetbrains.ui.fieldBinding.FieldBinder
import com.jetbrains.ui.fieldBinding.TextBoxComposite
import java.awt.BorderLayout
import java.awt.GridLayout
import javax.swing.JPanel
import javax.swing.JRadioButton

class FlaskRunServerEditor(private val conf: FlaskRunServerConfiguration, private val binder: FieldBinder<FlaskRunServerOptions> = FieldBinder()) : SettingsEditor<FlaskRunServerConfiguration>() {

  /**
   * Built once per editor from the configuration passed in at construction, not from the one later
   * given to reset or apply.
   */
  private val commonData = PyCommonOptionsFormFactory.getInstance().createForm(conf.commonOptionsFormData)

  /**
   * Common Python parameters are copied before the Flask options, and applyEditorTo mirrors that
   * order.
   */
  override fun resetEditorFrom(s: FlaskRunServerConfiguration) {
    AbstractPythonRunConfiguration.copyParams(s, commonData)
    binder.copyFrom(s.flaskOptions)
  }

  override fun applyEditorTo(s: FlaskRunServerConfiguration) {
    AbstractPythonRunConfiguration.copyParams(commonData, s)
    binder.copyTo(s.flaskOptions)
  }

  override fun createEditor(): JPanel {
    val appTextComponent = TextFieldWithCompletion(conf.project, AppNamesCompletionProvider(this@FlaskRunServerEditor, conf.project), "", true, true, true)
    binder.bindText(FlaskRunServerOptions::application, appTextComponent)

    val flaskDebugComponent = JBCheckBox()
    binder.bindBool(FlaskRunServerOptions::flaskDebug, flaskDebugComponent.model)

    val flaskEnvComponent = JBTextField()
    binder.bindText(FlaskRunServerOptions::flaskEnv, flaskEnvComponent)

    val pathTargetComponent = TextFieldWithBrowseButton().apply {
      addBrowseFolderListener(PyBrowseActionListener(conf))
    }
    // Symbol lookup is anchored to the module when there is one, otherwise to the project SDK
    val anchor: ContextAnchor = conf.module?.let { ModuleBasedContextAnchor(it) } ?: ProjectSdkContextAnchor(conf.project, conf.sdk)
    // The browse filter accepts only Python files as targets.
    val moduleTargetComponent = PySymbolFieldWithBrowseButton(anchor, { it is PyFile })
    val customTargetComponent = JBTextField()
    // Holds the one target input that is active; the composite adds and removes inputs here as the
    // target type changes.
    val targetBoxesPanelComponent = JPanel(GridLayout(1,1))

    // All three target inputs are bound to the same target property, and the composite decides
    // which of them is shown and edited.
    val targetFields: TextBoxComposite = binder.bindText(FlaskRunServerOptions::target,
                                                         { targetBoxesPanelComponent.add(it) },
                                                         { targetBoxesPanelComponent.remove(it) })
    // Creates one radio button per PyRunTargetVariant. On each item-state change, it shows the
    // matching input and sets whether the application field is enabled, using the SDK's Flask
    // version or, failing that, V_0_12.
    val targetTypeButtons: Map<PyRunTargetVariant, JRadioButton> = PyRunTargetVariant.values().map { targetType ->
      targetType to JRadioButton(targetType.customName).apply {
        addItemListener {
          when (targetType) {
            PyRunTargetVariant.PYTHON -> targetFields.activate(moduleTargetComponent)
            PyRunTargetVariant.PATH -> targetFields.activate(pathTargetComponent)
            PyRunTargetVariant.CUSTOM -> targetFields.activate(customTargetComponent)
          }
          val version = conf.sdk?.getFlaskVersion() ?: FlaskVersion.V_0_12
          appTextComponent.isEnabled = isApplicationUsedByTarget(targetType, version)
        }
      }
    }.toMap()

    // The radio group is bound to targetType and starts from the constructor configuration's
    // current value.
    binder.bindEnum(FlaskRunServerOptions::targetType, targetTypeButtons, conf.flaskOptions.targetType)
    // Lays out all target-type buttons in one row, one column each.
    val targetTypePanel = JPanel(GridLayout(1, targetTypeButtons.size)).apply {
      targetTypeButtons.values.forEach {
        add(it)
      }
    }

    // The Flask form sits on top, with the common Python options panel below it.
    return JPanel(BorderLayout()).apply {
      add(
        FormBuilder()
        .setAlignLabelOnRight(false)
        .addLabeledComponent("Target type:", targetTypePanel)
        .addLabeledComponent("Target:", targetBoxesPanelComponent)
        .addLabeledComponent("Application:", appTextComponent)
        .addLabeledComponent("Additional options:", JBTextField().apply { binder.bindText(FlaskRunServerOptions::additionalOptions, this) })
        .addLabeledComponent(JBLabel("FLASK_ENV:"), flaskEnvComponent)
        .addLabeledComponent(JBLabel("FLASK_DEBUG:"), flaskDebugComponent)
        .panel
        , BorderLayout.NORTH)
      add(commonData.getMainPanel(), BorderLayout.SOUTH)
    }
  }
}
