/*
 * Supplies a drop-down link with a list popup of the model's dictionary examples; picking one
 * passes it to ExampleChosenHandler, which replaces the editor's text.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.ui.components.DropDownLink
import com.jetbrains.test.ide.datagen.DatagenBundle
import com.jetbrains.test.ide.datagen.generators.custom.examples.GeneratorExampleStep

/**
 * Popup with all available examples of predefined dictionaries from [model]
 */
class DictionaryExamplesDropDown(
  private val model: GeneratorSettingsModel,
  private val editor: Editor
) : (DropDownLink<String>) -> JBPopup {
  override fun invoke(dropDownLink: DropDownLink<String>): JBPopup {
    // The example list is read from the model on each call, so each new popup shows the model's
    // current examples.
    val popup: ListPopup = JBPopupFactory.getInstance().createListPopup(
      GeneratorExampleStep(
        DatagenBundle.message("test.data.generator.examples"),
        model.dictionarySettingExamples,
        ExampleChosenHandler(editor)
      )
    )
    return popup
  }
}
