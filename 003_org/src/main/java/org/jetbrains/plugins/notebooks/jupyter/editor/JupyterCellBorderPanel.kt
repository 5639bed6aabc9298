/*
 * Builds the transparent, centred strip of buttons shown above or below a notebook cell, and
 * rebuilds every such strip when keymaps change. Panels can only be made through the companion's
 * create, which hands off to an application service. The service records each panel in a weak set
 * and fills it from the above-cell or below-cell action group. Any keymap event (added, removed,
 * switched or shortcut changed) makes the service clear and refill every tracked panel. Both
 * groups are read from the custom actions schema on each fill, so user customisations of those
 * groups are applied.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.ide.ui.customization.CustomActionsSchema
import com.intellij.ide.ui.customization.CustomizableActionGroupProvider
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.keymap.Keymap
import com.intellij.openapi.keymap.KeymapManagerListener
import com.intellij.util.containers.ContainerUtil
import java.awt.FlowLayout
import java.awt.event.MouseListener
import javax.swing.plaf.PanelUI
import org.jetbrains.plugins.notebooks.editor.MoveCaretClickHandler
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleUtil
import org.jetbrains.plugins.notebooks.ui.SteadyUIPanel
import org.jetbrains.plugins.notebooks.ui.visualization.HidingMouseListener
import org.jetbrains.plugins.notebooks.ui.visualization.JupyterCellBorderButton

/**
 * Panel for hosting buttons for managing Jupyter cells.
 */
class JupyterCellBorderPanel private constructor(private val editor: EditorEx, val isBelowCell: Boolean, ui: PanelUI) : SteadyUIPanel(ui) {

  companion object {
    const val ACTION_PLACE = "JupyterCellPanel"

    /**
     * Ids of the two button groups; the same ids are registered as customizable below and looked
     * up in the schema, so they must stay in step.
     */
    const val ACTION_GROUP_BELOW_ID = "Jupyter.BelowCellPanel"
    const val ACTION_GROUP_ABOVE_ID = "Jupyter.AboveCellPanel"

    /**
     * The constructor is private, so this is the only way to get a panel, and it guarantees the
     * panel is tracked by the service.
     */
    @JvmStatic
    fun create(editor: EditorEx, isBelowCell: Boolean, ui: PanelUI): JupyterCellBorderPanel =
      service<ButtonUpdaterService>().create(editor, isBelowCell, ui)
  }

  /**
   * Registers both groups for user customisation, taking display names from the "group.<id>.text"
   * bundle keys.
   */
  private class ActionGroupProvider : CustomizableActionGroupProvider() {
    override fun registerGroups(registrar: CustomizableActionGroupRegistrar) {
      registrar.addCustomizableActionGroup(ACTION_GROUP_ABOVE_ID, JupyterBundle.message("group.${ACTION_GROUP_ABOVE_ID}.text"))
      registrar.addCustomizableActionGroup(ACTION_GROUP_BELOW_ID, JupyterBundle.message("group.${ACTION_GROUP_BELOW_ID}.text"))
    }
  }

  @Service
  private class ButtonUpdaterService {
    /**
     * Held weakly, so tracking never keeps a panel alive and no unregister step is needed.
     */
    private val instances: MutableSet<JupyterCellBorderPanel> = ContainerUtil.createWeakSet<JupyterCellBorderPanel>()

    /**
     * Recomputed on every read rather than cached, so each rebuild sees the current customised
     * group.
     */
    private val actionGroupAbove: ActionGroup get() = CustomActionsSchema.getInstance().getCorrectedAction(ACTION_GROUP_ABOVE_ID) as ActionGroup
    private val actionGroupBelow: ActionGroup get() = CustomActionsSchema.getInstance().getCorrectedAction(ACTION_GROUP_BELOW_ID) as ActionGroup

    /**
     * removeAll comes first so that refilling replaces the buttons instead of appending a second
     * set.
     */
    private fun updateAllButtons() {
      for (panel in instances) {
        panel.removeAll()
        if (panel.isBelowCell) panel.addButtons(actionGroupBelow)
        else panel.addButtons(actionGroupAbove)
      }
    }

    init {
      // Subscribing in init means listening begins when the service is first requested, which is
      // the first create call.
      val connection = ApplicationManager.getApplication().messageBus.connect()

      connection.subscribe(KeymapManagerListener.TOPIC, object : KeymapManagerListener {
        override fun keymapAdded(keymap: Keymap) {
          updateAllButtons()
        }

        override fun keymapRemoved(keymap: Keymap) {
          updateAllButtons()
        }

        override fun activeKeymapChanged(keymap: Keymap?) {
          updateAllButtons()
        }

        override fun shortcutChanged(keymap: Keymap, actionId: String) {
          updateAllButtons()
        }
      })
    }

    /**
     * Registers the panel before filling it; a panel left empty by addButtons's checks is still
     * tracked and refilled later.
     */
    fun create(editor: EditorEx, isBelowCell: Boolean, ui: PanelUI): JupyterCellBorderPanel {
      val panel = JupyterCellBorderPanel(editor, isBelowCell, ui)
      instances += panel
      if (isBelowCell) panel.addButtons(actionGroupBelow)
      else panel.addButtons(actionGroupAbove)
      return panel
    }
  }

  init {
    isOpaque = false
    layout = FlowLayout(FlowLayout.CENTER, 0, 0)
    // A click on the panel moves the editor caret.
    addMouseListener(MoveCaretClickHandler())
  }

  private fun addButtons(actionGroup: ActionGroup) {
    // Only the main editor outside notebook viewer mode gets buttons; otherwise the panel stays
    // empty.
    if (editor.editorKind != EditorKind.MAIN_EDITOR) return
    if (JupyterConsoleUtil.isNotebookViewerMode(editor)) return

    val anActionEvent = createAnActionEvent(actionGroup)
    for (action in actionGroup.getChildren(anActionEvent)) {
      // Each child action is wrapped and updated with the same event before its button is built.
      val delegate = JupyterAddCellButtonActionDelegate(action).apply { update(anActionEvent) }
      val button = JupyterCellBorderButton(editor, delegate)
      button.initialize()
      add(button)
    }

    // Drops the hiding listener from the previous fill so rebuilds never stack listeners;
    // removeAll has already discarded the old buttons and their listeners.
    mouseListeners.find { it is HidingMouseListener }?.let {
      removeMouseListener(it)
    }
    // The new listener covers the panel and all buttons just added, and is attached to each of
    // them.
    val hidingMouseListener: MouseListener = HidingMouseListener(this, *components)
    addMouseListener(hidingMouseListener)
    components.forEach { it.addMouseListener(hidingMouseListener) }
  }
}
