/*
 * Lets the user edit a React Native run configuration through a Swing form. resetEditorFrom copies
 * the configuration's values into the fields, and applyEditorTo copies them back. The
 * build-and-launch checkbox decides which build-related fields are enabled or shown;
 * updateBuildConfigurationVisibility applies that state from the checkbox listener, at the end of
 * init and after each reset. The platform radio group changes the completion items of the
 * run-arguments field. The React Native package field is built around the Node interpreter field.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.BrowserSelector
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.panel.ComponentPanelBuilder
import com.intellij.ui.PortField
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.UIUtil
import com.jetbrains.plugins.reactnative.ReactNativeDebuggerBundle.message
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

class ReactNativeConfigurationEditor(project: Project) : SettingsEditor<ReactNativeRunConfiguration>() {

  private val buildAndLaunch = JBCheckBox(message("react.native.config.launch"))
  private val isHermesEngineEnabled = JBCheckBox(message("react.native.config.hermes"))
  private val platformLabel = JLabel(message("react.native.config.platform"))
  private val platformPanel = JPanel(GridBagLayout())
  /**
   * Creates one radio button per ReactNativePlatform constant inside platformPanel, so
   * platformPanel must be initialized on an earlier line.
   */
  private val platformModel = createRadioButtonGroup(ReactNativePlatform::class.java, platformPanel)
  private val runArgumentsLabel = JLabel(message("react.native.config.arguments"))
  /**
   * Assigned in init, because the completion provider it uses is also updated by the platform
   * listener.
   */
  private val runArgumentsField: TextFieldWithCompletion

  private val browserSelectorLabel: JLabel
  private val browserSelector: BrowserSelector
  private val debugHostLabel: JLabel
  private val debugHost: JTextField
  private val debugPortLabel: JLabel
  private val debugPort: PortField

  private val reactNativeFieldLabel = JLabel(message("react.native.config.package"))
  private val reactNativeField: NodePackageField

  private val nodeInterpreterFieldLabel = JLabel(NodeJsInterpreterField.getLabelTextForComponent())
  private val nodeInterpreterField = NodeJsInterpreterField(project, false)

  private val workingDirFieldLabel = JLabel(message("react.native.config.directory"))
  private val workingDirField = TextFieldWithBrowseButton()

  private val envVarsComponentLabel = JLabel(message("react.native.config.env"))
  private val envVarsComponent = EnvironmentVariablesTextFieldWithBrowseButton()

  init {
    // The property initializers above run first, so nodeInterpreterField already exists here.
    reactNativeField = createReactNativePackageField(nodeInterpreterField)

    // The same single-folder descriptor serves both the browse dialog and the completion offered
    // while typing a path.
    val descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor().withEnvironmentRestricted(true)
    workingDirField.addBrowseFolderListener(project, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT)
    FileChooserFactory.getInstance().installFileCompletion(workingDirField.textField, descriptor, false, workingDirField)

    buildAndLaunch.addChangeListener { updateBuildConfigurationVisibility() }
    // The items start with the first platform's arguments and are replaced only when a platform
    // radio button fires an action.
    val runArgumentsProvider = TextFieldWithAutoCompletion.StringsCompletionProvider(
      ReactNativePlatform.values()[0].possibleArguments, null)
    runArgumentsField = TextFieldWithCompletion(project, runArgumentsProvider, "", true, false, false)
    platformModel.addActionListener {
      runArgumentsProvider.setItems(platformModel.selected.possibleArguments)
    }

    // Offers only Chrome-family browsers; a null entry is also rejected, because its family comes
    // out as null.
    browserSelector = BrowserSelector { it?.family == BrowserFamily.CHROME }
    browserSelectorLabel = JLabel(message("react.native.config.browser"))
    browserSelectorLabel.labelFor = browserSelector.mainComponent

    debugHost = JTextField()
    debugHostLabel = JLabel(message("react.native.config.debug.host"))
    debugHostLabel.labelFor = debugHost

    debugPort = PortField()
    debugPortLabel = JLabel(message("react.native.config.debug.port"))
    debugPortLabel.labelFor = debugPort

    // Syncs the fields with the checkbox's initial state before any configuration is loaded.
    updateBuildConfigurationVisibility()
  }

  override fun resetEditorFrom(s: ReactNativeRunConfiguration) {
    nodeInterpreterField.interpreterRef = s.nodePath
    // Uses the stored package if there is one, otherwise a default found through the interpreter.
    // If both are null, the field keeps its current selection.
    s.reactNativePackage?.let { reactNativeField.selected = it } ?: findReactNativePackage(s.project,
      nodeInterpreterField.interpreter)?.let { reactNativeField.selected = it }
    workingDirField.text = s.effectiveWorkingDirectory
    buildAndLaunch.isSelected = s.buildAndLaunch
    isHermesEngineEnabled.isSelected = s.isHermesEngine
    platformModel.selected = s.platform
    runArgumentsField.text = s.runArguments
    envVarsComponent.data = s.envData
    browserSelector.selected = s.browser
    debugHost.text = s.packagerHost
    debugPort.number = s.packagerPort
    // Called directly because setting the checkbox to the value it already has raises no change
    // event that would update the fields.
    updateBuildConfigurationVisibility()
  }

  override fun applyEditorTo(s: ReactNativeRunConfiguration) {
    s.reactNativePackage = reactNativeField.selected
    s.nodePath = nodeInterpreterField.interpreterRef
    // If the shown path equals the computed default, it is saved as an empty string so the
    // configuration keeps following the default. For example, leaving the pre-filled default saves
    // "", while editing the path saves the edited text.
    s.setWorkingDirectory(if (workingDirField.text == s.findWorkingDirectory()) "" else workingDirField.text)
    s.buildAndLaunch = buildAndLaunch.isSelected
    s.isHermesEngine = isHermesEngineEnabled.isSelected
    s.platform = platformModel.selected
    s.runArguments = runArgumentsField.text
    s.envData = envVarsComponent.data
    s.setBrowserId(browserSelector.selectedBrowserId)
    s.packagerHost = debugHost.text
    s.packagerPort = debugPort.number
  }

  /**
   * When unchecked, the platform and argument controls stay visible but are disabled, while the
   * package, interpreter, working-directory and environment rows are hidden. The Hermes, browser,
   * host and port fields are never touched here.
   */
  private fun updateBuildConfigurationVisibility() {
    val buildConfigurationVisible = buildAndLaunch.isSelected
    platformPanel.components.forEach { it.isEnabled = buildConfigurationVisible }
    platformLabel.isEnabled = buildConfigurationVisible
    runArgumentsField.isEnabled = buildConfigurationVisible
    runArgumentsLabel.isEnabled = buildConfigurationVisible
    reactNativeFieldLabel.isVisible = buildConfigurationVisible
    reactNativeField.isVisible = buildConfigurationVisible
    nodeInterpreterFieldLabel.isVisible = buildConfigurationVisible
    nodeInterpreterField.isVisible = buildConfigurationVisible
    workingDirFieldLabel.isVisible = buildConfigurationVisible
    workingDirField.isVisible = buildConfigurationVisible
    envVarsComponentLabel.isVisible = buildConfigurationVisible
    envVarsComponent.isVisible = buildConfigurationVisible
  }

  /**
   * The platform and argument rows are indented to line up with the checkbox text, then the indent
   * is reset to 0. The Hermes row and the interpreter row each start a new group with a 24-pixel
   * top gap.
   */
  override fun createEditor(): JComponent = FormBuilder.createFormBuilder()
    .addComponent(ComponentPanelBuilder(buildAndLaunch).withComment(message("react.native.config.launch.description")).createPanel())
    .setFormLeftIndent(UIUtil.getCheckBoxTextHorizontalOffset(buildAndLaunch))
    .addLabeledComponent(platformLabel, platformPanel)
    .addLabeledComponent(runArgumentsLabel, runArgumentsField)
    .setFormLeftIndent(0)
    .addComponent(isHermesEngineEnabled, 24)
    .addLabeledComponent(browserSelectorLabel, browserSelector.mainComponent)
    .addLabeledComponent(debugHostLabel, debugHost)
    .addLabeledComponent(debugPortLabel, debugPort)
    .addLabeledComponent(nodeInterpreterFieldLabel, nodeInterpreterField, 24)
    .addLabeledComponent(reactNativeFieldLabel, reactNativeField)
    .addLabeledComponent(workingDirFieldLabel, workingDirField)
    .addLabeledComponent(envVarsComponentLabel, envVarsComponent)
    .panel
}
