/*
 * Keeps at most one JavaScript output console per project as a non-closable tab in the Jupyter
 * tool window. The action calls openConsole, which creates the console only if no tab with the
 * shared title already holds one. It stores the console on that tab under a user-data key and ties
 * both the tab and the console to the project's disposal. getConsoleIfEnabled later finds the
 * console through the same title and key, and print appends lines to its text area on the event
 * dispatch thread.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.content.ContentFactory
import javax.swing.SwingUtilities
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.server.ui.getOrCreateJupyterToolWindow

class JupyterJSOutputConsole private constructor() : Disposable {
  private val textArea = JBTextArea("")

  private fun getConsole(): JBScrollPane = JBScrollPane(textArea)

  fun print(@NlsSafe message: String) {
    // Swing components must only be touched on the event dispatch thread, so callers on other
    // threads have to switch to it first.
    assert(SwingUtilities.isEventDispatchThread())
    textArea.append(message + '\n')
  }

  override fun dispose() {
    // Only clears the shown text; the text area itself stays in place.
    textArea.text = ""
  }

  companion object {
    private val key = Key<JupyterJSOutputConsole>("JSConsole")

    @NlsContexts.TabTitle
    private val title = JupyterBundle.message("Jupyter.js.console")

    private fun getToolWindow(project: Project) = getOrCreateJupyterToolWindow(project)

    /**
     * Returns null until the action has opened the console, or when the tab with this title lacks
     * the key.
     */
    fun getConsoleIfEnabled(project: Project): JupyterJSOutputConsole? =
      getToolWindow(project).contentManager.findContent(title)?.getUserData(key)

    private fun openConsole(project: Project) {
      // Running the action again only returns here, so no second tab or console is created.
      if (getConsoleIfEnabled(project) != null) {
        return
      }
      val jsConsole = JupyterJSOutputConsole()
      val content = ContentFactory.SERVICE.getInstance().createContent(jsConsole.getConsole(), title, false)
      content.isCloseable = false
      // Stores the console on the tab so that getConsoleIfEnabled can find it by title and key.
      content.putUserData(key, jsConsole)
      Disposer.register(project, content)
      // Registered separately from the tab, so the console is disposed with the project.
      Disposer.register(project, jsConsole)
      val toolWindow = getToolWindow(project)
      toolWindow.contentManager.addContent(content)
      toolWindow.activate(null, true)
    }
  }

  class OpenJupyterJsConsoleAction : DumbAwareAction(JupyterBundle.message("Jupyter.action.open.jupyter.js.console.text")) {
    override fun actionPerformed(e: AnActionEvent) {
      e.project?.let { openConsole(it) }
    }
  }
}
