/*
 * Wraps a TextEditor and forwards every member shown here to it, except isModified, which always
 * returns false. The wrapped editor is registered as a Disposer child of the wrapper, so its
 * lifetime is tied to this object.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

import java.beans.PropertyChangeListener

import javax.swing.JComponent

class JupyterSourceEditor(private val textEditor: TextEditor) : TextEditor {
  init {
    // Registers the wrapped editor as a child, so that disposing this wrapper through Disposer
    // also disposes the inner editor.
    Disposer.register(this, textEditor)
  }

  /**
   * Reports unmodified whatever state the wrapped editor is in.
   */
  override fun isModified(): Boolean = false

  override fun getFile(): VirtualFile? = textEditor.file

  override fun addPropertyChangeListener(listener: PropertyChangeListener) = textEditor.addPropertyChangeListener(listener)

  override fun canNavigateTo(navigatable: Navigatable): Boolean = textEditor.canNavigateTo(navigatable)

  override fun dispose() = textEditor.dispose()

  override fun getComponent(): JComponent = textEditor.component

  override fun getCurrentLocation(): FileEditorLocation? = textEditor.currentLocation

  override fun getEditor(): Editor = textEditor.editor

  override fun getName(): String = textEditor.name

  override fun getPreferredFocusedComponent(): JComponent? = textEditor.preferredFocusedComponent

  /**
   * User data is read from and written to the wrapped editor, so a key set through either object
   * is visible through both.
   */
  override fun <T : Any?> getUserData(key: Key<T>): T? = textEditor.getUserData(key)

  override fun isValid(): Boolean = textEditor.isValid

  override fun navigateTo(navigatable: Navigatable) = textEditor.navigateTo(navigatable)

  override fun <T : Any?> putUserData(key: Key<T>, value: T?) = textEditor.putUserData(key, value)

  override fun removePropertyChangeListener(listener: PropertyChangeListener) = textEditor.removePropertyChangeListener(listener)

  override fun setState(state: FileEditorState) = textEditor.setState(state)
}
