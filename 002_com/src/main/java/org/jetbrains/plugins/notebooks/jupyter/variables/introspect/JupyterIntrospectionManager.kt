/*
 * Shows kernel introspection text in the Jupyter tool window and reuses a single tab for each
 * manager. The first call creates a panel and its content, and later calls put the new text into
 * the same panel.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.introspect

import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import org.jetbrains.plugins.notebooks.jupyter.server.ui.getOrCreateJupyterToolWindow

class JupyterIntrospectionManager {
  private var content: Content? = null

  fun updateIntrospectionInfo(project: Project, text: String) {
    val toolWindow = getOrCreateJupyterToolWindow(project)
    val contentManager = toolWindow.contentManager
    var textPanel: JupyterIntrospectionPanel? = null
    // If the user has closed the tab, the content has left the manager, so a new panel and content
    // are created.
    if (contentManager.contents.contains(content)) {
      textPanel = content?.component as? JupyterIntrospectionPanel
    }
    if (textPanel == null) {
      textPanel = JupyterIntrospectionPanel(text)
      content = textPanel.createContent()
      contentManager.addContent(content!!)
    }
    else {
      textPanel.showIntrospectionInfo(text)
    }
    content?.let {
      contentManager.setSelectedContent(it)
    }
    // Scrolling runs in the callback so that it happens once the window is shown.
    toolWindow.show { textPanel?.scrollToStart() }
  }
}
