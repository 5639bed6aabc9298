/*
 * Calls navigateToElementPreview on each selected ElementPreviewNavigatable. Both update and
 * actionPerformed take the event's NAVIGATABLE_ARRAY through one helper, so the action runs on
 * exactly the matches it was shown for.
 */
package com.jetbrains.test.ide.tms.view.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.view.ElementPreviewNavigatable

internal class OpenInSeparateTabAction : AnAction(
  TmsBundle.message("action.OpenInSeparateTabAction.text"),
  null,
  AllIcons.Actions.Preview
) {
  override fun getActionUpdateThread(): ActionUpdateThread {
    // Update runs on a background thread, which is fine because it only filters event data.
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // The action is hidden on the tms.element.tab.toolbar place. Everywhere else it needs at least
    // one preview navigatable in the selection.
    e.presentation.setEnabledAndVisible(
      e.place != "tms.element.tab.toolbar" &&
      getElementPreviewNavigatable(e).isNotEmpty()
    )
  }

  override fun actionPerformed(e: AnActionEvent) {
    getElementPreviewNavigatable(e)
      .forEach { it.navigateToElementPreview() }
  }

  /**
   * A missing array becomes an empty list, which disables the action and makes actionPerformed do
   * nothing.
   */
  private fun getElementPreviewNavigatable(e: AnActionEvent): List<ElementPreviewNavigatable> {
    return e.getData(CommonDataKeys.NAVIGATABLE_ARRAY)
      ?.filterIsInstance<ElementPreviewNavigatable>() ?: emptyList()
  }
}
