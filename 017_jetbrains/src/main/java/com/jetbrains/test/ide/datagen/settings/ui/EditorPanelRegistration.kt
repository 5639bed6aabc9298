/*
 * Hands out a prebuilt editor panel as a component, first registering it under the model's
 * disposable so it is disposed with the model.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.editor.DisposableEditorPanel
import com.intellij.openapi.util.Disposer
import java.awt.Component

class EditorPanelRegistration(private val editorPanel: DisposableEditorPanel, private val model: GeneratorSettingsModel) :
  () -> Component {
  override fun invoke(): Component {
    return editorPanel.also { Disposer.register(model.disposable, it) }.applySize()
  }
}
