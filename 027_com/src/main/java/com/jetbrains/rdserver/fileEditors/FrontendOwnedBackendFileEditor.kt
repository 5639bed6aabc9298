/*
 * Placeholder FileEditor whose component is an empty panel and whose name is the file's name. It
 * is never modified and is valid only while its file is valid. State changes, listeners and
 * dispose are all ignored.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile

import java.beans.PropertyChangeListener

import javax.swing.JComponent
import javax.swing.JPanel

internal class FrontendOwnedBackendFileEditor(private val file: VirtualFile) : UserDataHolderBase(), FileEditor {
  /**
   * Created once per editor, so getComponent hands back the same panel on every call.
   */
  private val component = JPanel()

  override fun getComponent(): JComponent = component

  override fun getPreferredFocusedComponent(): JComponent? = null

  override fun getName(): String = file.name

  override fun setState(state: FileEditorState) = Unit

  override fun isModified(): Boolean = false

  override fun isValid(): Boolean = file.isValid

  override fun addPropertyChangeListener(listener: PropertyChangeListener) = Unit

  override fun removePropertyChangeListener(listener: PropertyChangeListener) = Unit

  override fun getFile(): VirtualFile = file

  override fun dispose() = Unit
}
