package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.OverridingAction
import com.intellij.util.application
import com.jetbrains.rd.ui.actions.PossiblyDelegatingToBackendAction

open class BackendAction(val backendActionId: String) : AnAction(), OverridingAction, BackendActionTrait, PossiblyDelegatingToBackendAction {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  override fun isDumbAware(): Boolean = true
  override fun update(e: AnActionEvent) {
    // This update is not expected to be reached; the exception names the concrete class and
    // backend id.
    throw UnsupportedOperationException("${this.javaClass.name}#update ($backendActionId)")
  }

  /**
   * This is an overridable hook: an override that does not call super skips the listener
   * notification.
   */
  open fun beforeDelegatingToBackend() {
    application.messageBus.syncPublisher<FrontendActionExecutionListener>(FrontendActionExecutionListener.TOPIC).beforeActionExecutedOnBackend(backendActionId)
  }
  override fun actionPerformed(e: AnActionEvent) {
    beforeDelegatingToBackend()
    backendActionPerformed(backendActionId, e)
  }
}
