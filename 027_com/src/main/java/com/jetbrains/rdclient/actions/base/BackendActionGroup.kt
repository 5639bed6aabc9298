package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.OverridingAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.fatalErrorWithWarnDetails
import com.intellij.openapi.project.DumbAware

/** Proxy for non-default action groups which provide children under backend control. */
open class BackendActionGroup(val backendActionId: String) : ActionGroup(), OverridingAction, DumbAware, BackendActionTrait {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  override fun update(e: AnActionEvent) {
    Logger.getInstance(BackendActionGroup::class.java).fatalErrorWithWarnDetails(
      "BackendActionGroup#update called directly (frontend interception missing)",
      """
      action=${this.javaClass.name}, backendActionId=$backendActionId, place=${e.place}, presentation=${e.presentation}
    """.trimIndent())
  }

  /**
   * The body has no return statement, which Kotlin accepts only because the logging call's type
   * means it never returns normally.
   */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    Logger.getInstance(BackendActionGroup::class.java).fatalErrorWithWarnDetails(
      "BackendActionGroup#getChildren called directly (frontend interception missing)",
      """
      action=${this.javaClass.name}, backendActionId=$backendActionId, place=${e?.place}, presentation=${e?.presentation}
    """.trimIndent())
  }

  /**
   * This is the same delegation path as BackendAction, but without the listener notification
   * before forwarding.
   */
  override fun actionPerformed(e: AnActionEvent) = backendActionPerformed(backendActionId, e)
}
