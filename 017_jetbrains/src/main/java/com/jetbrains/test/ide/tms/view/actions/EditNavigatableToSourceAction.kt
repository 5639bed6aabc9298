/*
 * Adds a navigate-to-source action whose text comes from the bundle and which is enabled and
 * visible only when the selected navigatables include at least one PsiSourceNavigatable. update
 * lets the base class set up the presentation first, then overrides the text and hides the action
 * when that check fails.
 */
package com.jetbrains.test.ide.tms.view.actions

import com.intellij.ide.actions.BaseNavigateToSourceAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.view.PsiSourceNavigatable

internal class EditNavigatableToSourceAction : BaseNavigateToSourceAction(true) {
  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.text = TmsBundle.message("action.EditNavigatableToSourceAction.text")

    val dataContext = e.dataContext
    if (!isNavigatableToSource(dataContext)) {
      e.presentation.setEnabledAndVisible(false)
    }
  }

  private fun isNavigatableToSource(dataContext: DataContext): Boolean {
    // A null navigatable array from the base class counts as false, as does an array that holds no
    // PsiSourceNavigatable.
    return super.getNavigatables(dataContext)
      ?.filterIsInstance<PsiSourceNavigatable>()
      ?.isNotEmpty() ?: false
  }
}
