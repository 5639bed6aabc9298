/*
 * Wraps a preview panel as an IDE file editor whose Swing component is the panel view's component.
 * Nearly every other editor callback is a no-op or returns a fixed value, so the editor reports
 * itself as unmodified and valid, with no location, state or highlighter. Disposing the editor
 * disposes the panel.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.codeHighlighting.BackgroundEditorHighlighter
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.beans.PropertyChangeListener
import javax.swing.JComponent
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

class JupyterPreviewFileEditor(private val previewController: JupyterWebViewHtmlPanel<*>): FileEditor {


  override fun getComponent(): JComponent {
    return previewController.view.component
  }

  override fun getPreferredFocusedComponent(): JComponent {
    return previewController.view.component
  }

  override fun getName(): String = JupyterBundle.message("jupyter.preview.name")

  /**
   * Any restored editor state is discarded.
   */
  override fun setState(state: FileEditorState) {
  }

  override fun getCurrentLocation(): FileEditorLocation? {
    return null
  }

  override fun isModified(): Boolean {
    return false
  }

  override fun isValid(): Boolean {
    return true
  }

  override fun selectNotify() {
  }

  override fun deselectNotify() {
  }

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {
  }

  override fun removePropertyChangeListener(listener: PropertyChangeListener) {
  }

  override fun getBackgroundHighlighter(): BackgroundEditorHighlighter? {
    return null
  }

  /**
   * Stored user data is discarded, so getUserData returns null for any key.
   */
  override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
  }

  override fun <T : Any?> getUserData(key: Key<T>): T? {
    return null
  }

  /**
   * Disposing the editor disposes the preview panel it wraps.
   */
  override fun dispose() {
    Disposer.dispose(previewController)
  }
}
