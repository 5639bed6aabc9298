/*
 * Wraps another action so that, when it runs, it receives an event whose data context carries the
 * given PSI element under NOTEBOOK_PSI_ELEMENT_DATA_KEY. The triggering event's context serves as
 * the parent for all other data.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.notebooks.core.impl.actions.NOTEBOOK_PSI_ELEMENT_DATA_KEY

class JupyterPopupAction(private val element: PsiElement, private val action: AnAction) : AnAction() {
  constructor(element: PsiElement, actionId: String) : this(element, ActionManager.getInstance().getAction(actionId))

  override fun actionPerformed(e: AnActionEvent) {
    action.actionPerformed(createActionEvent(e, element))
  }

  private fun createActionEvent(e: AnActionEvent?, element: PsiElement): AnActionEvent {
    return AnActionEvent.createFromInputEvent(e?.inputEvent, "", null,
                                              SimpleDataContext.getSimpleContext(NOTEBOOK_PSI_ELEMENT_DATA_KEY.name, element, e?.dataContext))
  }

  /**
   * This runs for both constructors and gives the wrapper the wrapped action's presentation and
   * shortcuts.
   */
  init {
    copyFrom(action)
  }
}
