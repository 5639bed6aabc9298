/*
 * Opens the current TMS element's URL, read from the TMS_ELEMENT_URL data key, in the system
 * browser. As a DumbAwareAction it stays available while indexing runs.
 */
package com.jetbrains.test.ide.tms.view.actions

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.TmsDataKeys

internal class OpenTmsElementInBrowserAction : DumbAwareAction(
  TmsBundle.message("form.testRun.open.in.tms"),
  null,
  AllIcons.Nodes.PpWeb
) {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // The action is visible only when the data context supplies a URL.
    e.presentation.setEnabledAndVisible(getElementUrl(e) != null)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The URL is fetched again at run time, and a null value opens nothing.
    getElementUrl(e)?.let { url ->
      BrowserUtil.browse(url)
    }
  }

  private fun getElementUrl(e: AnActionEvent): String? {
    return e.getData(TmsDataKeys.TMS_ELEMENT_URL)
  }
}
