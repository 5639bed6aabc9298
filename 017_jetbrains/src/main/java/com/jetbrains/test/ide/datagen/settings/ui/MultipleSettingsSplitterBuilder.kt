/*
 * Builds a splitter with the editor panel on the left and an HTML table of available variables on
 * the right. The table is built once from the model's current generators. Its visibility and the
 * split width follow the model's showAvailableVariables flag.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.util.Disposer
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import java.awt.Component

class MultipleSettingsSplitterBuilder(
  private val getProportion: () -> Float,
  private val editorPanel: OnChangeDisposableEditorPanel,
  private val model: GeneratorSettingsModel
) : () -> Component {

  override fun invoke(): Component {
    // With ProportionProvider as the supplier, the split starts at 0.6 when variables are shown
    // and at 1.0 when they are hidden.
    val splitter = OnePixelSplitter(false, getProportion())
    splitter.firstComponent = editorPanel.also { Disposer.register(model.disposable, it) }.applySize()
    val builder = StringBuilder()
    builder.append("<html><body>")
    builder.append("<h3>Available variables:</h3>")
    builder.append("<table>")
    // Entries with an empty variable name are skipped, and each remaining entry becomes a row of
    // the variable with a leading $ and the generator name.
    model
      .collectCurrentGenerators()
      .filterKeys { it.isNotEmpty() }
      .forEach { (variable, generator) ->
        builder.append("<tr><td>\$$variable</td><td>${generator.name}</td></tr>")
      }
    builder.append("</table>")
    builder.append("</body></html>")
    val availableVariablesHtml = builder.toString()
    splitter.secondComponent = JBScrollPane(JBLabel(availableVariablesHtml))
    // Visibility is set once here, and afterwards ProportionVisibilityHandler keeps it and the
    // proportion in sync with the flag.
    splitter.secondComponent.isVisible = model.showAvailableVariables.value
    model.showAvailableVariables.onChanged(ProportionVisibilityHandler(splitter, getProportion))
    return splitter
  }
}
