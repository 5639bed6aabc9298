/*
 * Converts the selected notebook cells to one target cell type inside a single undoable write
 * command. update shows the action only when the editor supports cell lines and selection, its
 * edit helper allows type changes, and some selected cell differs from the target. actionPerformed
 * looks up the editor, cell lines and selection again, then calls convertCells under a command
 * named after the matching Jupyter cell type. Subclasses supply only the target type and the
 * bundle key for the popup label.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.text.Strings
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookCellLinesEditHelper
import org.jetbrains.plugins.notebooks.core.api.getAnyEditor
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.ui.editor.actions.JupyterEditorAction
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType
import org.jetbrains.plugins.notebooks.visualization.getCellSelectionModel

sealed class NotebookConvertCellAction(
  private val newType: CellType,
  private val popupPresentationTextKey: String
) : DumbAwareAction(), JupyterEditorAction {

  override fun getActionUpdateThread() = ActionUpdateThread.EDT

  override fun update(event: AnActionEvent) {
    event.presentation.isEnabledAndVisible = isEnabledAndVisible(event)
    // The popup label comes from the subclass's bundle key, and only in popup menus; other places
    // keep the action's registered text.
    if (event.place == ActionPlaces.POPUP) {
      event.presentation.text = JupyterBundle.message(popupPresentationTextKey)
    }
  }

  // Enabled only when at least one selected cell is not already of the target type
  private fun isEnabledAndVisible(event: AnActionEvent): Boolean {
    val editor = getAnyEditor(event.dataContext) ?: return false
    if (!editor.hasCellLinesAndSelectionSupport()) return false
    val helper = NotebookCellLinesEditHelper.get(editor)
    if (helper == null || !helper.isChangingCellTypeAllowed()) return false
    val cellSelectionModel = editor.getCellSelectionModel()!!
    return cellSelectionModel.selectedCells.any { it.type != newType }
  }

  override fun actionPerformed(event: AnActionEvent) {
    val editor = getAnyEditor(event.dataContext) ?: return

    if (!editor.hasCellLinesAndSelectionSupport()) {
      return
    }

    val lines = NotebookCellLines.get(editor)
    val cellSelection = editor.getCellSelectionModel() ?: return

    // The command name takes the capitalized Jupyter type, so a markdown target passes "Markdown"
    // to the message.
    val actionName = JupyterBundle.message("convert.cell.command.name", makeName(jupyterCellType))
    // A null project returns from actionPerformed before any write starts; running convertCells
    // inside one command makes the change undo as a unit.
    WriteCommandAction.writeCommandAction(event.project ?: return).withName(actionName).run<RuntimeException> {
      convertCells(editor, lines, cellSelection, newType)
    }
  }

  /**
   * Maps the notebook cell type one-to-one onto the nbformat type; the `when` is exhaustive, so a
   * new CellType value will not compile until it is mapped here.
   */
  private val jupyterCellType: JupyterCellType
    get() = when (newType) {
      CellType.RAW -> JupyterCellType.RAW
      CellType.CODE -> JupyterCellType.CODE
      CellType.MARKDOWN -> JupyterCellType.MARKDOWN
    }

  companion object {
    /**
     * Lowercases the enum name and capitalizes its first letter, e.g. MARKDOWN becomes "Markdown"
     * and RAW becomes "Raw".
     */
    fun makeName(cellType: JupyterCellType): String {
      return Strings.capitalize(cellType.name.lowercase())
    }
  }
}
