/*
 * Base for toolbar actions that are shown and enabled only when the event has a project whose
 * UserManager reports cwmActionsAllowed. Subclasses add their own checks in doUpdate, which runs
 * only after that gate passes, and they share the companion's handlers array.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rd.platform.codeWithMe.actions.CWMBaseAction
import com.jetbrains.rd.platform.codeWithMe.guard.FlowGuard
import com.jetbrains.rd.platform.codeWithMe.users.UserManager

import java.util.function.Supplier

import javax.swing.Icon

abstract class CWMAction : AnAction, CWMBaseAction {
  constructor(dynamicText: Supplier<String>, icon: Icon?) : super(dynamicText, icon)
  constructor() : super()

  override fun update(e: AnActionEvent) {
    // A missing project counts as not allowed, so the action is hidden.
    val actionEnabled = e.project?.let { UserManager.getInstance(it).cwmActionsAllowed } ?: false
    e.presentation.isEnabledAndVisible = actionEnabled
    if (!actionEnabled) return
    doUpdate(e)
  }

  /**
   * Called only when the gate in update has passed, so overrides can assume a project exists.
   */
  protected open fun doUpdate(e: AnActionEvent) {}

  companion object {
    // Shared guard array; subclasses skip their action when it is null
    @JvmStatic
    var handlers: Array<FlowGuard?>? = arrayOfNulls(2)
  }
}
