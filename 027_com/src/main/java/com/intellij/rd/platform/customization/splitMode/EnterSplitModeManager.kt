/*
 * Restarts the application with a split mode argument after the user agrees, or shows a warning
 * when a restart cannot be done. runAppInSplitMode is the entry point and stops early when the
 * shared flag is set. Otherwise performRestart checks restart support, asks for confirmation, sets
 * the main arguments and then schedules the exit. Both dialogs use the same title.
 */
package com.intellij.rd.platform.customization.splitMode

import com.intellij.CommonBundle
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.rd.platform.customization.SplitModeCustomization
import com.intellij.util.Restarter
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.RdPlatformBundle
import kotlin.text.trimIndent

object EnterSplitModeManager {
  private val logger = thisLogger()

  fun runAppInSplitMode(project: Project?) {
    logger.info("Run app in Split mode action")
    // This guard stops a split session that is already running from restarting itself.
    if (SplitModeCustomization.instance.isFrontendStartedFromBackend) {
      logger.info("Application is running in Split Mode already. Skip restart in Split Mode action.")
      return
    }
    performRestart(project)
  }

  private fun performRestart(project: Project?) {
    logger.info("Perform application restart to launch in Split Mode")
    // Without restart support, only a warning dialog is shown and the application keeps running.
    if (!Restarter.isSupported()) {
      showCannotRestartDialog(project)
      return
    }

    if (!showConfirmationDialog(project)) return

    // The arguments are set before the exit is scheduled, so the restarted process receives them.
    Restarter.setMainAppArgs(listOf("splitMode"))
    // The exit is posted with invokeLater, so it runs after the current event finishes rather than
    // inside the caller's handler.
    application.invokeLater {
      // exitConfirmed is true because the user already answered the confirmation dialog above.
      application.exit( /* force = */false,  /* exitConfirmed = */true, /* restart = */true)
    }
  }

  private fun showCannotRestartDialog(project: Project?) {
    val title = RdPlatformBundle.message("widget.EnterSplitMode.text")
    // The message key depends on whether the IDE runs from sources; trimIndent removes common
    // leading indentation from the bundle text.
    val message = RdPlatformBundle.message(
      if (PluginManagerCore.isRunningFromSources())
        "action.EnterSplitMode.restart.error.run.from.sources.message"
      else
        "action.EnterSplitMode.restart.error.run.from.launcher.message"
    ).trimIndent()
    val ss = arrayOf(CommonBundle.getOkButtonText())
    MessagesService.getInstance().showMessageDialog(project = project, message = message, title = title, options = ss,
                                                    icon = UIUtil.getWarningIcon(), doNotAskOption = null, alwaysUseIdeaUI = true)
  }

  private fun showConfirmationDialog(project: Project?): Boolean {
    val title = RdPlatformBundle.message("widget.EnterSplitMode.text")
    val message = RdPlatformBundle.message("action.EnterSplitMode.restart.application.confirmation.message").trimIndent()
    // Only an explicit Yes returns true, so No or closing the dialog cancels the restart.
    return Messages.showYesNoDialog(project, message, title, Messages.getQuestionIcon()) == Messages.YES
  }
}
