/*
 * Moves Python statements up and down in Jupyter editors while keeping them within notebook cells.
 * PyStatementMover decides whether a move is available and fills the MoveInfo ranges. beforeMove
 * then does the actual edit itself: it sends the ranges through moveInScope or the two-argument
 * move, which turn them into inclusive line IntRanges. The final move either swaps lines with
 * their neighbours inside one cell or hands off to tryMoveLinesToAnotherCell. checkAvailable must
 * run first, because beforeMove only reads the ranges that it stored in info.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.actions

import com.intellij.codeInsight.editorActions.moveUpDown.LineMover
import com.intellij.codeInsight.editorActions.moveUpDown.LineRange
import com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.python.codeInsight.editorActions.moveUpDown.PyStatementMover
import org.jetbrains.plugins.notebooks.jupyter.editor.isJupyter
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.getCells
import org.jetbrains.plugins.notebooks.visualization.getFirstContentLine

/**
 * [PyStatementMover] wrapper that moves statements within and between Jupyter cells
 */
internal class JupyterPyStatementMover : LineMover() {
    /**
     * Delegate used only by checkAvailable; its availability check writes info.toMove and
     * info.toMove2, which beforeMove later reads.
     */
    private val mover = PyStatementMover()

    /**
     * Short-circuits, so the delegate never inspects or fills info outside Jupyter editors.
     */
    override fun checkAvailable(editor: Editor, file: PsiFile, info: StatementUpDownMover.MoveInfo, down: Boolean) =
        editor.isJupyter && mover.checkAvailable(editor, file, info, down)

    override fun beforeMove(editor: Editor, info: StatementUpDownMover.MoveInfo, down: Boolean) {
        (info.toMove as? PyStatementMover.MyLineRange)?.let {
            val toMove = it

            // A null toMove2 moves nothing, a ScopeRange goes through moveInScope, and any other
            // LineRange goes straight to move.
            when (val toMove2 = info.toMove2) {
                is PyStatementMover.ScopeRange -> moveInScope(editor, toMove, toMove2, down)
                null -> {
                }
                else -> move(editor, toMove, toMove2, down)
            }
        }

        // the lines are already moved above, so the platform must not move anything
        info.toMove2 = info.toMove
    }

    private fun moveInScope(
        editor: Editor,
        source: PyStatementMover.MyLineRange,
        scopeRange: PyStatementMover.ScopeRange,
        down: Boolean,
    ) {
        val document = editor.document
        // Only same-level scope moves are carried out; other scope moves change nothing, yet
        // beforeMove still sets toMove2 to toMove so the platform skips its own move.
        if (scopeRange.isTheSameLevel) {
            val destRange = scopeRange.anchor.textRange
            val dest = document.getLineNumber(destRange.startOffset)..document.getLineNumber(destRange.endOffset)
            move(editor, source.startLine until source.endLine, dest, down)
        }
    }

    private fun move(
        editor: Editor,
        source: PyStatementMover.MyLineRange,
        dest: LineRange,
        down: Boolean,
    ) {
        // Both LineRanges are treated as end-exclusive and turned into inclusive IntRanges.
        move(editor, source.startLine until source.endLine, dest.startLine until dest.endLine, down)
    }

    private fun move(editor: Editor, sourceLines: IntRange, destLines: IntRange, down: Boolean) {
        val notebookCellLines = NotebookCellLines.get(editor)
        // The source must lie in exactly one cell; if it spans several cells or none, nothing
        // moves.
        val sourceCell = notebookCellLines.getCells(sourceLines).singleOrNull() ?: return
        if (down) {
            // The target cell is the first interval returned by iterating from the first
            // destination line, that is, the cell holding that line.
            val targetCell = destLines.first.let(notebookCellLines::intervalsIterator).next()
            if (targetCell == sourceCell) {
                val shift = destLines.last - sourceLines.last
                swapNeighbourLinesInOneCell(editor, sourceCell, sourceLines, sourceLines.last + 1..sourceLines.last + shift)
            } else {
                if (sourceLines.last < sourceCell.lines.last) {
                    // there are still lines below in the source cell
                    swapNeighbourLinesInOneCell(editor, sourceCell, sourceLines, sourceLines.last + 1..sourceCell.lines.last)
                } else {
                    // the source lines end the cell, move them out of it
                    tryMoveLinesToAnotherCell(editor, sourceLines, notebookCellLines, sourceCell, false)
                }
            }
        } else {
            // The target cell is found the same way when moving up.
            val targetCell = destLines.first.let(notebookCellLines::intervalsIterator).next()
            if (targetCell == sourceCell) {
                // never move above the first content line of the cell
                if (destLines.first >= targetCell.getFirstContentLine()) {
                    // The neighbour block runs from the destination start to the line just above
                    // the source: destination starting at 1 and source 3..4 give neighbour 1..2.
                    swapNeighbourLinesInOneCell(editor, sourceCell, sourceLines, destLines.first until sourceLines.first)
                }
            } else {
                // If the destination is in another cell, the move first swaps across the rest of
                // the source cell's content. Only when the source already starts that content do
                // the lines leave the cell, with true passed for upward moves and false for
                // downward ones.
                if (sourceLines.first > sourceCell.getFirstContentLine()) {
                    // there are still content lines above in the source cell
                    swapNeighbourLinesInOneCell(editor, sourceCell, sourceLines, sourceCell.getFirstContentLine() until sourceLines.first)
                } else {
                    // the source lines start the cell, move them out of it
                    tryMoveLinesToAnotherCell(editor, sourceLines, notebookCellLines, sourceCell, true)
                }
            }
        }
    }
}
