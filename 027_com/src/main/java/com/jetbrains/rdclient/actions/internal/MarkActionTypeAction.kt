/*
 * A toggle action that, when on, installs a presentation decorator which appends a bracketed code
 * to each action's text telling whether it runs on the frontend (F), the backend (B) or both
 * (F+B). setSelected installs or clears the decorator, and isSelected reports whether any
 * decorator is currently installed. Each action's kind is found by checking, in order, for an
 * editor action with an async frontend handler, a backend trait or a remote behavior, defaulting
 * to frontend.
 */
package com.jetbrains.rdclient.actions.internal

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionPresentationDecorator
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.project.DumbAwareToggleAction
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rdclient.actions.base.BackendActionTrait
import com.jetbrains.rdclient.editorActions.cwm.FrontendAsyncEditorActionHandler

class MarkActionTypeAction : DumbAwareToggleAction() {
  /**
   * code is the suffix placed in brackets after the action text.
   */
  enum class ExecutionKind(val code: String) {
    Frontend("F"),
    Backend("B"),
    FrontendAndBackend("F+B")
  }

  // Determines where the given action is executed: on the frontend, on the backend or on both.
  private fun getExecutionKind(action: AnAction): ExecutionKind = when (action) {
    is EditorAction -> {
      // Editor actions are matched first, so an editor action is classified by its handler even if
      // it also carries another marker checked below.
      val handler = action.handler
      if (handler is FrontendAsyncEditorActionHandler) {
        // Any handler strategy other than FrontendOnly or FrontendFirst counts as backend.
        when (handler.backendDeclaredStrategy) {
          ActionCallStrategyKind.FrontendOnly -> ExecutionKind.Frontend
          ActionCallStrategyKind.FrontendFirst -> ExecutionKind.FrontendAndBackend
          else -> ExecutionKind.Backend
        }
      }
      else {
        ExecutionKind.Frontend
      }
    }
    is BackendActionTrait -> ExecutionKind.Backend
    is ActionRemoteBehaviorSpecification -> {
      // Both mixed orders map to F+B; every other behavior counts as frontend only.
      when (ActionRemoteBehaviorSpecification.getActionBehavior(action)) {
        ActionRemoteBehavior.FrontendThenBackend -> ExecutionKind.FrontendAndBackend
        ActionRemoteBehavior.BackendThenFrontend -> ExecutionKind.FrontendAndBackend
        else -> ExecutionKind.Frontend
      }
    }
    else -> ExecutionKind.Frontend
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * True whenever some decorator is installed, including one set by other code.
   */
  override fun isSelected(e: AnActionEvent): Boolean = ActionPresentationDecorator.getInstance() !== null

  private val decorator = object : ActionPresentationDecorator() {
    override fun decorateText(action: AnAction, text: String): String {
      // For example, a backend action titled "Copy" is shown as "Copy [B]".
      return "$text [${getExecutionKind(action).code}]"
    }
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // Passing null removes decoration from all action texts.
    ActionPresentationDecorator.setInstance(if (state) decorator else null)
  }
}
