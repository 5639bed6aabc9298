/*
 * Provides the trust checkbox for notebooks that cannot be trusted: the template presentation is
 * disabled at construction, the box always reports unchecked, and toggling it is ignored.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.CheckboxAction
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

/**
 * An always disabled checkbox action that is never selected.
 */
@Suppress("ComponentNotRegistered")
internal class AlwaysUntrustedAction : CheckboxAction(
  JupyterBundle.messagePointer("jupyter.trust.text"),
  JupyterBundle.messagePointer("jupyter.always.untrusted.description"),
  null
),
                              CustomComponentAction {
  init {
    templatePresentation.isEnabled = false
  }

  override fun isSelected(e: AnActionEvent) = false
  /**
   * Clicks change nothing, so the box can never become checked.
   */
  override fun setSelected(e: AnActionEvent, state: Boolean) = Unit
}
