/*
 * An IDE action that reads the navigatable targets from the event's data context and passes them
 * to navigate only when at least one exists.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

class NavigateToSourceAction: AnAction("Navigate to Source") {

  override fun actionPerformed(e: AnActionEvent) {
    val navigatables = e.getData(CommonDataKeys.NAVIGATABLE_ARRAY)
    if (navigatables != null && navigatables.size > 0) {
      navigate(navigatables)
    }
  }

}
