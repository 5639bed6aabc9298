/*
 * Session-level entry points for running an action whose work involves the backend. Callers get
 * the implementation through the session's service lookup and pass the frontend action id with the
 * triggering event.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.util.concurrency.annotations.RequiresEdt

interface FrontendActionsFacade {
  companion object {
    fun getInstance(session: ClientAppSession): FrontendActionsFacade = session.service<FrontendActionsFacade>()
  }

  /**
   * [frontendActionId] Frontend action Id
   * [event] Event of action
   */
  @RequiresEdt(generateAssertion = false)
  fun backendActionPerformed(frontendActionId: String, event: AnActionEvent)

  /**
   * Like backendActionPerformed, this is expected to run on the EDT, but the annotation asks for
   * no generated runtime check.
   */
  @RequiresEdt(generateAssertion = false)
  fun executeBackendFirst(frontendActionId: String, actionEvent: AnActionEvent)

  /**
   * By default, performs the frontend action directly.
   */
  fun executeSpeculative(frontendActionId: String, frontendAction: AnAction, actionEvent: AnActionEvent) {
    frontendAction.actionPerformed(actionEvent)
  }
}
