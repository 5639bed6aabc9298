/*
 * Reacts to a change in the selected generator's settings without reading the settings value.
 * Every change, whatever its content, asks the merging queue to run a RegenerateExample for the
 * model, keyed by the editor.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.util.ui.update.MergingUpdateQueue
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorSettings

class ExampleSettingsChangeHandler(
  private val queue: MergingUpdateQueue,
  private val editor: EditorEx,
  private val model: GeneratorSettingsModel
) : (CustomGeneratorSettings) -> Unit {
  override fun invoke(it: CustomGeneratorSettings) {
    queue.update(editor, RegenerateExample(model))
  }
}
