/*
 * A checkbox action that shows and sets the trusted flag of one file through its trust view; each
 * toggle writes the new state straight back to the view. The factory falls back to
 * AlwaysUntrustedAction when no view exists.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.CheckboxAction
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustManager

class JupyterTrustAction private constructor(
  private val trustView: JupyterTrustManager.FileSpecificView
) : CheckboxAction(
  JupyterBundle.messagePointer("jupyter.trust.text"),
  JupyterBundle.messagePointer("jupyter.trust.description"),
  null
), CustomComponentAction {

  override fun isSelected(e: AnActionEvent): Boolean = trustView.trusted

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    trustView.trusted = state
  }

  companion object {
    fun create(trustView: JupyterTrustManager.FileSpecificView?): AnAction {
      // A null view yields the fallback action, so callers can pass the result of
      // asFileSpecificView unchecked.
      return if (trustView == null) {
        AlwaysUntrustedAction()
      }
      else {
        JupyterTrustAction(trustView)
      }
    }
  }
}
