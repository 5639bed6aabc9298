/*
 * Shows introspection text in a read-only text area inside a scroll pane. Each call to
 * showIntrospectionInfo replaces the whole area, and createContent wraps the panel in a tool
 * window tab that is disposed along with it.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.introspect

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import javax.swing.BorderFactory
import javax.swing.JScrollPane

internal class JupyterIntrospectionPanel(text: String) : SimpleToolWindowPanel(false), Disposable {
  /**
   * This is the pane most recently built by showIntrospectionInfo, and scrollToStart acts on it.
   */
  private var scrollPane: JScrollPane? = null

  init {
    showIntrospectionInfo(text)
  }

  /**
   * Builds a new text area and scroll pane on each call instead of changing the existing text.
   */
  fun showIntrospectionInfo(text: String) {
    removeAll()
    val initLabel = JBTextArea().apply {
      this.text = reformatIntrospectionText(text)
      // Padding of 20 pixels on the top and left only.
      border = BorderFactory.createEmptyBorder(20, 20, 0, 0)
      isEditable = false
    }

    scrollPane = ScrollPaneFactory.createScrollPane(initLabel, true)
    add(scrollPane)

    repaint()
  }

  /**
   * Does nothing if no pane or no vertical scroll bar exists.
   */
  fun scrollToStart() {
    scrollPane?.verticalScrollBar?.let {
      it.value = 0
    }
  }

  fun createContent(): Content {
    val contentFactory = ContentFactory.SERVICE.getInstance()
    val content = contentFactory.createContent(this, "Introspection", true)
    content.component = this
    content.setShouldDisposeContent(true)
    Disposer.register(this@JupyterIntrospectionPanel, content)
    return content
  }

  override fun dispose() {
    // nothing to dispose
  }
}

private val ANSI_ESCAPE = Regex("\u001B\\[[0-9;]*[A-Za-z]")

/** The kernel's help page as plain text: its terminal colour codes taken out. */
internal fun reformatIntrospectionText(text: String): String = text.replace(ANSI_ESCAPE, "")
