/*
 * Adds a vertical toolbar at the east edge of an output panel. The toolbar's single button opens a
 * popup of the "JupyterCellOutputMenu" actions, each wrapped in InlayToolbarActionWrapper, and
 * those actions target the given panel.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.outputs

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.ActionButton
import org.jetbrains.plugins.notebooks.editor.actions.InlayToolbarActionWrapper
import org.jetbrains.plugins.notebooks.visualization.outputs.NotebookOutputComponentWrapper
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JPanel

class JupyterOutputComponentWrapper : NotebookOutputComponentWrapper {
  override fun wrap(component: JPanel) {
    // Requires that ID to be registered as a DefaultActionGroup, or the cast throws; its children
    // are read once, at wrap time.
    val group = ActionManager.getInstance()
      .getAction("JupyterCellOutputMenu")
      .let { it as DefaultActionGroup }
      .getChildren(null)
      .map { InlayToolbarActionWrapper(it) }
      .let(::DefaultActionGroup)

    // As a popup, the group becomes one button that opens its children as a menu.
    group.isPopup = true

    val hideDropdownIcon = true
    group.templatePresentation.apply {
      // Hides the dropdown arrow so only the More icon shows.
      putClientProperty(ActionButton.HIDE_DROPDOWN_ICON, hideDropdownIcon)
      icon = AllIcons.Actions.More
    }

    // false makes the toolbar vertical.
    val toolbar = ActionManager.getInstance().createActionToolbar(ActionPlaces.EDITOR_TAB, DefaultActionGroup(group), false)
    toolbar.targetComponent = component
    toolbar.component.let {
      val oldBorder = it.insets
      // Keeps the default bottom inset and adds a 4-pixel left gap; the transparent toolbar lets
      // the panel show through.
      it.border = BorderFactory.createEmptyBorder(0, 4, oldBorder.bottom, 0)
      it.isOpaque = false
      component.add(it, BorderLayout.EAST)
    }
  }
}
