/*
 * Implements the facade by forwarding each call to the session's FrontendAsyncActionHost, so how
 * each of the three execution modes runs is decided there.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.rdclient.actions.cwm.FrontendAsyncActionHost

internal open class FrontendActionsFacadeImpl(val session: ClientAppSession) : FrontendActionsFacade {
  @RequiresEdt(generateAssertion = false)
  override fun backendActionPerformed(frontendActionId: String, event: AnActionEvent): Unit =
    FrontendAsyncActionHost.getInstance(session).execute(frontendActionId, event)

  @RequiresEdt(generateAssertion = false)
  override fun executeBackendFirst(frontendActionId: String, actionEvent: AnActionEvent): Unit =
    FrontendAsyncActionHost.getInstance(session).executeBackendFirst(frontendActionId, actionEvent)

  /**
   * Overrides the interface default, so speculative calls go to the host instead of invoking
   * frontendAction.actionPerformed directly. Unlike the other two methods, this one carries no EDT
   * annotation.
   */
  override fun executeSpeculative(frontendActionId: String, frontendAction: AnAction, actionEvent: AnActionEvent): Unit =
    FrontendAsyncActionHost.getInstance(session).executeSpeculative(frontendActionId, frontendAction, actionEvent)
}
