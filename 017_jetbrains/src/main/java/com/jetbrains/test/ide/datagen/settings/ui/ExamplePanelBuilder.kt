/*
 * Builds the example preview. It creates an editor over a new empty virtual file, strips its
 * borders and wraps it in a disposable panel. It then wires the editor to the model for example
 * text, the first generation and later regeneration.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.editor.DisposableEditorPanel
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.update.MergingUpdateQueue
import com.jetbrains.test.ide.datagen.CustomGeneratorEditorFileProvider
import java.awt.Component

class ExamplePanelBuilder(private val model: GeneratorSettingsModel) : () -> Component {
  override fun invoke(): Component {
    val virtualFile = CustomGeneratorEditorFileProvider.createFile("")
    val editor = createDataGeneratorEditor(model.project, virtualFile)
    editor.scrollPane.border = JBUI.Borders.empty()
    editor.component.border = JBUI.Borders.empty()
    val editorPanel = DisposableEditorPanel(editor)
    // The updater is attached before the first generateExample call in this method.
    model.onExampleSet(ExampleEditorUpdater(editor))
    model.generateExample()
    // Changes arriving within 1000 ms are merged. The panel is both the modality component and the
    // parent disposable, so the queue is disposed along with the panel.
    val queue = MergingUpdateQueue("Example Editor Update", 1000, true, editorPanel, editorPanel)
    model.onSelectedGeneratorSettingsChanged(ExampleSettingsChangeHandler(queue, editor, model))
    return editorPanel.also { Disposer.register(model.disposable, it) }.applySize()
  }
}
