/*
 * Routes execute requests from the console to a Jupyter console view. runExecuteAction trims the
 * editor document, then hands over to the base handler, which leads to the overridden execute,
 * which passes the text to the view's executeCode. restartConsoleAction uses the console service
 * to remove and re-show the view's content.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.execution.console.BaseConsoleExecuteActionHandler
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.openapi.components.service
import com.jetbrains.python.console.PydevConsoleExecuteActionHandler

class JupyterConsoleActionHandler(
  private val jupyterConsoleView: JupyterConsoleView
) : BaseConsoleExecuteActionHandler(false) {
  override fun runExecuteAction(consoleView: LanguageConsoleView) {
    val doc = jupyterConsoleView.editorDocument
    // Marker at the end of the document that grows with text appended after it
    val endMarker = doc.createRangeMarker(doc.textLength, doc.textLength)
    // Not greedy to the left, so text inserted before the current end stays outside the marker.
    endMarker.isGreedyToLeft = false
    endMarker.isGreedyToRight = true
    PydevConsoleExecuteActionHandler.deleteString(doc, endMarker)
    copyToHistoryAndExecute(consoleView)
  }

  private fun copyToHistoryAndExecute(console: LanguageConsoleView) {
    super.runExecuteAction(console)
  }

  override fun execute(text: String, console: LanguageConsoleView) {
    jupyterConsoleView.executeCode(text)
  }

  fun restartConsoleAction(consoleView: JupyterConsoleView) {
    val service = service<JupyterConsoleService>()
    // Removal comes first; showing content for the same notebook file afterwards is what acts as
    // the restart.
    service.removeConsoleViewContent(consoleView)
    service.showConsoleViewContent(consoleView.project, consoleView.realNotebookVirtualFile)
  }
}
