/*
 * Menu action that opens the settings dialog on the keymap page for the event's project; its text
 * and description come from the bundle, and it has no icon.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.keymap.impl.ui.KeymapPanel
import com.intellij.openapi.options.ShowSettingsUtil
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

class JupyterConfigureShortcutsAction : AnAction(
  JupyterBundle.message("Jupyter.action.configure.shortcuts.text"),
  JupyterBundle.message("Jupyter.action.configure.shortcuts.description"),
  null
) {

  override fun actionPerformed(e: AnActionEvent) = ShowSettingsUtil.getInstance().showSettingsDialog(e.project, KeymapPanel::class.java)
}
