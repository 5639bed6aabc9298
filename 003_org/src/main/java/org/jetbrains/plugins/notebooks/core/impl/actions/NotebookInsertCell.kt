/*
 * Inserts a new empty cell of a fixed type above or below the primary selected cell, then selects
 * it and scrolls to it. update enables the action only when the editor supports cell lines and
 * selection and its edit helper can build empty cell text for the type. actionPerformed repeats
 * those lookups, turns the direction into a target ordinal and inserts inside one write command
 * named after the action's template text. Feature usage is recorded after the command.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.featureStatistics.FeatureUsageTracker
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookCellLinesEditHelper
import org.jetbrains.plugins.notebooks.core.api.getAnyEditor
import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination
import org.jetbrains.plugins.notebooks.ui.editor.actions.JupyterEditorAction
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType
import org.jetbrains.plugins.notebooks.visualization.getCellSelectionModel

sealed class NotebookInsertCell(private val direction: ActionDestination, private val cellType: CellType) : DumbAwareAction(),
                                                                                                           JupyterEditorAction {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(event: AnActionEvent) {
    val editor = getAnyEditor(event.dataContext)
    // makeCell is called with empty text only as a probe; a null result means this editor cannot
    // make cells of this type, so the action is disabled.
    event.presentation.isEnabled = editor != null &&
      editor.hasCellLinesAndSelectionSupport() &&
      NotebookCellLinesEditHelper.get(editor)?.makeCell("", cellType) != null
  }

  override fun actionPerformed(event: AnActionEvent) {
    val editor = getAnyEditor(event.dataContext) ?: return

    if (!editor.hasCellLinesAndSelectionSupport()) {
      return
    }

    val lines = NotebookCellLines.get(editor)
    val cellSelection = editor.getCellSelectionModel() ?: return
    val helper = NotebookCellLinesEditHelper.get(editor) ?: return
    val cellText = helper.makeCell("", cellType) ?: return

    WriteCommandAction.writeCommandAction(event.project ?: return)
      .withName(templateText)
      .run<RuntimeException> {
        // If the primary cell has ordinal 3, UP inserts at 3 and pushes that cell down to 4, while
        // DOWN inserts at 4 after it.
        val targetOrdinal = when (direction) {
          ActionDestination.UP -> cellSelection.primarySelectedCell.ordinal
          ActionDestination.DOWN -> cellSelection.primarySelectedCell.ordinal + 1
        }
        val newCells = insertCells(editor.document, lines, cellText, targetOrdinal, isNewCell = false)

        // If insertCells returns no intervals, selection and scrolling are skipped, but the
        // command still completes.
        val targetInterval = newCells.firstOrNull() ?: return@run
        cellSelection.selectSingleCell(targetInterval)
        editor.scrollTo(targetInterval.lines.first, ScrollType.MAKE_VISIBLE)
      }

    // Reached only when a project existed, since a null project returns earlier; it is recorded
    // even if no cell was inserted.
    FeatureUsageTracker.getInstance().triggerFeatureUsed("jupyter.add.cell")
  }
}
