/*
 * Shows whether the current notebook is trusted as a checkbox and writes the user's choice back
 * through a per-file trust view. The checkbox state is read from the view and written to it
 * directly, with nothing stored in the action.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.CheckboxAction
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustManager

/**
 * Allows changing the trusted state of the current file.
 */
class JupyterTrustAction private constructor(private val trustView: JupyterTrustManager.FileSpecificView)
  : CheckboxAction(JupyterBundle.messagePointer("jupyter.trust.text"), JupyterBundle.messagePointer("jupyter.trust.description"), null), CustomComponentAction {
  /**
   * The checkbox state is read from the view each time it is asked, so changes made elsewhere show
   * up on the next update.
   */
  override fun isSelected(e: AnActionEvent) = trustView.trusted

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    trustView.trusted = state;
  }


  companion object {
    /**
     * Because the constructor is private, this is the only way to get the action; a null view
     * produces an AlwaysUntrustedAction instead.
     */
    fun create(trustView: JupyterTrustManager.FileSpecificView?): AnAction {
      return if (trustView == null) AlwaysUntrustedAction() else JupyterTrustAction(trustView)
    }
  }
}
