/*
 * Top-level helpers for the scientific mode. They find tool windows by id and show, hide or
 * activate them, doing nothing when a window isn't registered. They also set the show-command-line
 * option on every Python run configuration.
 */
package com.jetbrains.python.scientific

import com.intellij.execution.RunManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiFile
import com.jetbrains.python.run.PythonRunConfiguration

private const val SCI_VIEW_TOOLWINDOW = "SciView"
private const val DOCUMENTATION_TOOLWINDOW = "Documentation"
private const val CONSOLE_TOOLWINDOW = "Python Console"

fun showDataViewAsToolwindow(project: Project) {
  ToolWindowManager.getInstance(project).getToolWindow(SCI_VIEW_TOOLWINDOW)?.show()
}

fun showCommandLineInRunConfiguration(project: Project, show: Boolean) {
  // Only existing PythonRunConfiguration instances change; other configuration types are left
  // alone.
  RunManager.getInstance(project).allConfigurationsList.filterIsInstance<PythonRunConfiguration>()
    .forEach { it.isShowCommandLineAfterwards = show }
}

fun renderExternalDocumentation(file: PsiFile, show: Boolean) {
  val window = ToolWindowManager.getInstance(file.project).getToolWindow(DOCUMENTATION_TOOLWINDOW) ?: return
  if (show) window.show() else window.hide()
}

fun showConsoleToolwindow(project: Project) {
  // activate(null) shows and focuses the console with no callback afterwards.
  ToolWindowManager.getInstance(project).getToolWindow(CONSOLE_TOOLWINDOW)?.activate(null)
}
