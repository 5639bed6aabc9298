/*
 * Shows a dialog that edits the project-wide packager settings kept by
 * ReactNativePackagerConfiguration. createCenterPanel builds the form and fills it from the stored
 * settings, and doValidateAll checks the fields. doOKAction writes every field back before the
 * dialog closes. A radio group picks between running npm scripts and the built-in packager, and
 * only the field for the chosen mode is shown. Built-in mode is stored as an empty script list,
 * which is how the mode is recognised again on the next opening.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfigurationEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ui.RawCommandLineEditor
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.ui.FormBuilder
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class ReactNativePackagerConfigurationEditor(private val project: Project) : DialogWrapper(project) {
    private val packagerRunnerPanel = JPanel(GridBagLayout())
    /**
     * The selection of this group, whose buttons sit in packagerRunnerPanel, decides which fields
     * are shown, validated and saved.
     */
    private val packagerRunnerModel = createRadioButtonGroup(
        PackagerRunner::class.java, packagerRunnerPanel)

    private val packagerScriptSelectorLabel =
        JLabel(ReactNativeDebuggerBundle.message("react.native.packager.config.script"))
    private val packagerScriptSelector =
        NpmRunConfigurationEditor.createRunScriptsField(project) {
            // The working directory field's text is read each time the scripts are looked up, so
            // changing the folder changes which package.json supplies them.
            FileUtil.join(workingDirField.text, "package.json")
        }

    private val nodeInterpreterField = NodeJsInterpreterField(project, false)

    private val reactNativeFieldLabel =
        JLabel(ReactNativeDebuggerBundle.message("react.native.packager.config.package"))
    private val reactNativeField = createReactNativePackageField(nodeInterpreterField)

    private val packagerArgumentsField = RawCommandLineEditor()

    private val workingDirField = TextFieldWithBrowseButton()

    private val envVarsComponent = EnvironmentVariablesTextFieldWithBrowseButton()

    init {
        // DialogWrapper.init builds the UI by calling createCenterPanel, so it must run after all
        // the fields above have been created.
        init()
        title = ReactNativeDebuggerBundle.message("react.native.packager.config.title")
    }

    /**
     * The platform remembers this dialog's size and position under this key.
     */
    override fun getDimensionServiceKey(): String
            = "#com.jetbrains.plugins.reactnative.ReactNativePackagerConfigurationEditor"

    /**
     * Runs after every change of the radio selection and once after loading, so the visible fields
     * always match the mode.
     */
    private fun updatePackagerRunnerVisibility() {
        val isNpm = packagerRunnerModel.selected == PackagerRunner.NPM
        packagerScriptSelector.isVisible = isNpm
        packagerScriptSelectorLabel.isVisible = isNpm
        reactNativeField.isVisible = !isNpm
        reactNativeFieldLabel.isVisible = !isNpm
    }

    override fun createCenterPanel(): JComponent? {
        packagerScriptSelectorLabel.setLabelFor(packagerScriptSelector)

        packagerRunnerModel.addActionListener {
            updatePackagerRunnerVisibility()
        }

        val formBuilder = object : FormBuilder() {
            // Stretches every component across its row instead of using the builder's default
            // fill.
            override fun getFill(component: JComponent): Int = GridBagConstraints.HORIZONTAL
        }
        formBuilder
            .addLabeledComponent(ReactNativeDebuggerBundle.message("react.native.packager.config.command"), packagerRunnerPanel)
            .addLabeledComponent(packagerScriptSelectorLabel, packagerScriptSelector)
            .addLabeledComponent(reactNativeFieldLabel, reactNativeField)
            .addLabeledComponent(ReactNativeDebuggerBundle.message("react.native.config.arguments"), packagerArgumentsField)
            .addLabeledComponent(NodeJsInterpreterField.getLabelTextForComponent(), nodeInterpreterField,
                12)
            .addLabeledComponent(ReactNativeDebuggerBundle.message("react.native.config.directory"), workingDirField)
            .addLabeledComponent(ReactNativeDebuggerBundle.message("react.native.config.env"), envVarsComponent)

        val configuration = ReactNativePackagerConfiguration.getInstance(project)

        // An empty script list means built-in mode. Otherwise the saved scripts are joined back
        // into one command-line string, so [start, --reset] becomes "start --reset".
        if (configuration.scripts.isEmpty()) {
            packagerRunnerModel.selected = PackagerRunner.BUILT_IN
        } else {
            packagerRunnerModel.selected = PackagerRunner.NPM
            packagerScriptSelector.setTextAndAddToHistory(ParametersListUtil.join(configuration.scripts))
        }
        packagerArgumentsField.text = configuration.arguments
        // A null package leaves the field's current selection unchanged.
        configuration.reactNativePackage?.let { reactNativeField.selected = it }
        nodeInterpreterField.interpreterRef = configuration.nodeInterpreter
        workingDirField.text = findEffectiveWorkingDirectory(configuration.workingDirectory, project)
        envVarsComponent.data = configuration.envData

        // Applies the loaded mode to field visibility before the panel is returned.
        updatePackagerRunnerVisibility()

        return formBuilder.panel
    }

    override fun doOKAction() {
        // The text is split back into a list the same way the loader joined it, so "start --reset"
        // becomes [start, --reset]. Built-in mode saves an empty list, which marks that mode on
        // the next load.
        val scripts = if (packagerRunnerModel.selected == PackagerRunner.NPM) {
            ParametersListUtil.parse(packagerScriptSelector.text)
        } else {
            emptyList<String>()
        }

        val configuration = ReactNativePackagerConfiguration.getInstance(project)

        configuration.scripts = scripts.toMutableList()
        configuration.arguments = packagerArgumentsField.text
        configuration.nodeInterpreter = nodeInterpreterField.interpreterRef
        // The package is saved in both modes, even though only built-in mode shows its field.
        configuration.reactNativePackage = reactNativeField.selected
        configuration.workingDirectory = workingDirField.text
        configuration.envData = envVarsComponent.data

        // The settings are written before the dialog closes.
        super.doOKAction()
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // All problems are collected instead of stopping at the first, so several fields can be
        // marked at once. An empty list lets OK proceed.
        val result = ArrayList<ValidationInfo>()

        try {
            // The interpreter is checked in both modes, and the exception's message is shown on
            // the interpreter field.
            NodeJsLocalInterpreter.checkForRunConfiguration(nodeInterpreterField.interpreter)
        } catch (e: RuntimeConfigurationException) {
            result.add(ValidationInfo(e.localizedMessage, nodeInterpreterField))
        }

        // Only the mode in use is checked: built-in mode needs a package path, and npm mode needs
        // some script text.
        if (packagerRunnerModel.selected == PackagerRunner.BUILT_IN) {
            if (reactNativeField.selected.systemDependentPath.isEmpty()) {
                result.add(ValidationInfo(
                        ReactNativeDebuggerBundle.message("react.native.packager.config.validation.react"),
                        reactNativeField))
            }
        } else {
            val text = packagerScriptSelector.text
            if (text.isEmpty()) {
                result.add(ValidationInfo(
                        ReactNativeDebuggerBundle.message("react.native.packager.config.validation.npm"),
                        packagerScriptSelector))
            }
        }
        return result
    }
}
