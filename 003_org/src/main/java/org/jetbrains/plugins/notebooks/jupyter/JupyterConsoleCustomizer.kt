/*
 * An extension point whose defaults do nothing: it adds no console action and no output inlays
 * unless the service obtained through getInstance overrides them.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor

interface JupyterConsoleCustomizer {
  fun getJupyterConsoleAction(): AnAction? = null
  fun addConsoleOutputInlayManager(editor: Editor) = Unit

  class Default : JupyterConsoleCustomizer

  companion object {
    fun getInstance(): JupyterConsoleCustomizer = service()
  }
}
