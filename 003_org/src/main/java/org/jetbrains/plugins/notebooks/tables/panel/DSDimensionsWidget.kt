/*
 * A toolbar action that shows a label with the table's dimension text and, when a type name and
 * documentation URL are known, a link. update runs on a background thread and reads the viewer
 * from the data context. It stores the viewer's type and documentation URL as presentation client
 * properties and sets the text. createCustomComponent builds the panel from those properties, and
 * updateCustomComponent keeps the panel in step with them.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.util.Key
import com.intellij.ui.components.BrowserLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.scale.JBUIScale
import java.awt.Component
import java.awt.Container
import java.awt.GridLayout
import javax.swing.JComponent
import javax.swing.JPanel

class DSDimensionsWidget : AnAction(), CustomComponentAction {

  private val TABLE_TYPE_KEY = Key.create<String>("TABLE_TYPE_KEY")
  private val DOC_URL_KEY = Key.create<String>("DOC_URL_KEY")

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val table = e.getData(DS_TABLE_DATA_KEY)
    val viewer = table?.getViewer()

    // Disable this widget, if there are no associated `viewer` data. That's because we need `viewer` data to show the actual information
    // about dimensions.
    e.presentation.setEnabledAndVisible(viewer != null)
    // The properties are cleared so that updateCustomComponent sees both as null and removes any
    // stale link.
    if (viewer == null) {
      e.presentation.putClientProperty(TABLE_TYPE_KEY, null)
      e.presentation.putClientProperty(DOC_URL_KEY, null)
      return
    }

    e.presentation.putClientProperty(TABLE_TYPE_KEY, viewer.tableType)
    e.presentation.putClientProperty(DOC_URL_KEY, viewer.documentationUrl)
    e.presentation.text = viewer.dimensionText
  }

  /**
   * Does nothing, because the widget only displays information.
   */
  override fun actionPerformed(e: AnActionEvent) {
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    val panel = JPanel(GridLayout(1, 2, JBUIScale.scale(5), 0))
    panel.isOpaque = false
    // The trailing space is added only here; updateCustomComponent later sets the label text
    // without it.
    panel.add(JBLabel(presentation.text + " "))

    val tableType = presentation.getClientProperty(TABLE_TYPE_KEY)
    val url = presentation.getClientProperty(DOC_URL_KEY)

    if (tableType != null && url != null) {
      panel.add(BrowserLink(tableType, url))
    }

    return panel
  }

  override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
    if (component !is JPanel) return

    val componentSafe = component.getComponentSafe(0)
    if (componentSafe is JBLabel) {
      componentSafe.text = presentation.text
    }

    var url = presentation.getClientProperty(DOC_URL_KEY) as String?
    val tableType = presentation.getClientProperty(TABLE_TYPE_KEY) as String?

    val link = component.getComponentSafe(1) as? BrowserLink

    // If the panel already holds a link to the same URL, only its text is changed, and the link
    // component is reused.
    if (link != null && link.url == url && tableType != null) {
      link.text = tableType
      return
    }

    // In every other case the second child is removed if one exists, and a new link is added only
    // when both the type and the URL are present.
    component.removeSafe(1)

    if (tableType != null && url != null) {
      component.add(BrowserLink(tableType, url))
    }

  }
}

/**
 * Returns null instead of throwing when index is at or past the child count; for example, index 1
 * on a panel with one child gives null.
 */
fun Container.getComponentSafe(index: Int): Component? = if (this.componentCount > index) this.getComponent(index) else null

fun Container.removeSafe(index: Int) {
  if (this.componentCount > index) this.remove(index)
}
