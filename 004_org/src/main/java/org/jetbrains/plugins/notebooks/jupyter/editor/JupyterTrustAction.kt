/*
 * Shows a checkbox that reads and writes the trusted flag of one file's trust entry. The private
 * constructor makes create the only way to obtain the action. When there is no view, create
 * returns an always-untrusted action instead.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.CheckboxAction
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustManager

/**
 * No icon is passed, and the text and description are bundle message pointers.
 */
class JupyterTrustAction private constructor(private val trustView: JupyterTrustManager.FileSpecificView) : CheckboxAction(
  JupyterBundle.messagePointer("jupyter.trust.text"), JupyterBundle.messagePointer("jupyter.trust.description"), null), CustomComponentAction {

  override fun isSelected(e: AnActionEvent): Boolean = trustView.trusted

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // The state is written straight through the view, and isSelected reads it back on the next
    // update, so the checkbox shows whatever the view stores.
    trustView.trusted = state
  }

  companion object {
    fun create(fileSpecificView: JupyterTrustManager.FileSpecificView?): AnAction {
      return if (fileSpecificView == null) AlwaysUntrustedAction() else JupyterTrustAction(fileSpecificView)
    }
  }
}
