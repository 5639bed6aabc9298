/*
 * When the global color scheme changes, walks every open editor and refreshes the Swing component
 * tree of each notebook editor's content component.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.util.IJSwingUtilities

private class NotebookEditorColorsListener : EditorColorsListener {
  override fun globalSchemeChange(scheme: EditorColorsScheme?) {
    EditorFactory.getInstance().allEditors.forEach {
      if (it.isNotebook) {
        IJSwingUtilities.updateComponentTreeUI(it.contentComponent)
      }
    }
  }
}
