/*
 * Builds the Jupyter settings page and keeps its checkboxes and spinners in step with the shared
 * JupyterSettings instance. The platform calls reset to load the stored values into the controls,
 * isModified to compare them, and apply to write them back. After writing, apply publishes the
 * previous and new settings on the application message bus so subscribers can react to what
 * changed. The panel layout is assembled in the init block, which runs after every control field
 * has been created.
 */
package org.jetbrains.plugins.notebooks.jupyter.settings.ui

import com.intellij.application.options.EditorFontsConstants
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.ui.JBIntSpinner
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.panel
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JUPYTER_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

class JupyterSettingsConfigurable : SearchableConfigurable {
  private val mainPanel: JPanel
  private val showValuesCheckBox = JBCheckBox("Show Variables Values in the Jupyter Tool Window")
  private val showLineSeparators = JBCheckBox("Show Cell Line Separators in the Editor")
  /**
   * Spinner starts at the stored line span and only accepts values from 0 to 3.
   */
  private val sourceCodeLineSpan = JBIntSpinner(JupyterSettings.getInstance().sourceCodeLineSpan, 0, 3)
  private val showInlineValues = JBCheckBox("Show Inline Values in the Editor")
  /**
   * Selecting this box disables the explicit preview font size spinner, and clearing it enables
   * the spinner again.
   */
  private val useEditorFontSize: JBCheckBox = JBCheckBox("Use Editor Font Size")
    .apply {
      // The explicit font size only matters when the editor font size is not used
      addItemListener { previewFontSize.isEnabled = !isSelected }
    }
  /**
   * The preview font size is bounded by the same minimum and maximum that the editor uses for its
   * font size.
   */
  private val previewFontSize = JBIntSpinner(
    JupyterSettings.getInstance().previewFontSize,
    EditorFontsConstants.getMinEditorFontSize(),
    EditorFontsConstants.getMaxEditorFontSize()
  )

  /**
   * Copies each stored value into its control; changing the font-size checkbox here fires its item
   * listener, so the spinner's enabled state follows the stored choice.
   */
  override fun reset() {
    showValuesCheckBox.isSelected = JupyterSettings.getInstance().showVariablesView
    showLineSeparators.isSelected = JupyterSettings.getInstance().showLineSeparators
    sourceCodeLineSpan.number = JupyterSettings.getInstance().sourceCodeLineSpan
    showInlineValues.isSelected = JupyterSettings.getInstance().showInlineValues
    useEditorFontSize.isSelected = JupyterSettings.getInstance().useEditorFontSize
    previewFontSize.number = JupyterSettings.getInstance().previewFontSize
  }

  /**
   * Returns true as soon as any single control differs from its stored value.
   */
  override fun isModified(): Boolean {
    return showValuesCheckBox.isSelected != JupyterSettings.getInstance().showVariablesView
           || showLineSeparators.isSelected != JupyterSettings.getInstance().showLineSeparators
           || sourceCodeLineSpan.number != JupyterSettings.getInstance().sourceCodeLineSpan
           || showInlineValues.isSelected != JupyterSettings.getInstance().showInlineValues
           || useEditorFontSize.isSelected != JupyterSettings.getInstance().useEditorFontSize
           || previewFontSize.number != JupyterSettings.getInstance().previewFontSize
  }

  override fun getId(): String = "Jupyter Settings"

  override fun getDisplayName(): String = "Jupyter"

  override fun createComponent(): JComponent? {
    return mainPanel
  }

  override fun getHelpTopic(): String = "settings.build.execution.deployment.jupyter"

  override fun apply() {
    // The snapshot is taken before any write so listeners can compare old and new values; without
    // the copy, before and after would be the same object.
    val before = JupyterSettings.getInstance().copy()
    JupyterSettings.getInstance().showVariablesView = showValuesCheckBox.isSelected
    JupyterSettings.getInstance().showLineSeparators = showLineSeparators.isSelected
    JupyterSettings.getInstance().sourceCodeLineSpan = sourceCodeLineSpan.number
    JupyterSettings.getInstance().showInlineValues = showInlineValues.isSelected
    JupyterSettings.getInstance().useEditorFontSize = useEditorFontSize.isSelected
    JupyterSettings.getInstance().previewFontSize = previewFontSize.number
    settingsChanged(before, JupyterSettings.getInstance())
  }

  private fun settingsChanged(before: JupyterSettings, after: JupyterSettings) {
    val application = ApplicationManager.getApplication()
    // syncPublisher notifies every subscriber on the calling thread before apply returns.
    application.messageBus.syncPublisher(JUPYTER_SETTINGS_TOPIC).settingsChanged(before, after)
  }

  /**
   * Declared after the control fields, so all of them are already initialized when the panel is
   * built.
   */
  init {
    mainPanel = panel {
      row {
        showValuesCheckBox()
      }
      row {
        showLineSeparators()
      }
      row("Number of Virtual Lines in Code Cell Start/End") {
        sourceCodeLineSpan()
      }
      row {
        showInlineValues()
      }
      titledRow("Preview") {
        row {
          useEditorFontSize()
        }
        row("Font Size") {
          previewFontSize()
        }
      }
    }
  }
}
