/*
 * Shows a web-view HTML panel as a file editor tab. The panel's component is both the editor's
 * view and its focus target, and kernel messages are passed straight to the panel. Disposing the
 * editor disposes the panel, so the editor owns it. State, property listeners, location,
 * highlighting and user data are all no-ops, and the editor always reports itself as unmodified
 * and valid.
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
import org.jetbrains.plugins.notebooks.jupyter.JupyterFrontEndForKernelApi
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

internal class JupyterPreviewFileEditor(
  private val previewController: JupyterWebViewHtmlPanel<*>,
) : FileEditor, JupyterFrontEndForKernelApi {
  override fun getComponent(): JComponent {
    return previewController.jComponent
  }

  override fun getPreferredFocusedComponent(): JComponent {
    return previewController.jComponent
  }

  override fun getName(): String {
    return JupyterBundle.message("jupyter.preview.name")
  }

  /**
   * Incoming editor state is ignored, so nothing is restored from it.
   */
  override fun setState(state: FileEditorState) {}
  override fun isModified(): Boolean {
    return false
  }

  override fun isValid(): Boolean {
    return true
  }

  override fun selectNotify() {}
  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  override fun getCurrentLocation(): FileEditorLocation? {
    return null
  }

  override fun getBackgroundHighlighter(): BackgroundEditorHighlighter? {
    return null
  }

  override fun dispose() {
    Disposer.dispose(previewController)
  }

  override fun sendMessageToFrontEnd(message: JupyterMessage) {
    previewController.sendMessageToFrontEnd(message)
  }

  /**
   * No user data is stored, so this returns null for every key, including after putUserData.
   */
  override fun <T : Any?> getUserData(key: Key<T>): T? {
    return null
  }

  override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
  }

  override fun deselectNotify() {}
}
