package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType.CODE
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType.CODE_OR_MAGIC
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType.MAGIC
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType.UNDEFINED
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase

/** The data of a Jupyter cell that is preserved.
 * This class just extracts the necessary data from {@link JupyterCell}, there is no conversion here.
 * The outputs JSON is copied with "deepCopy()" whenever it is taken from or put into a cell.
 */

class JupyterCellData private constructor(
    private val cellType: JupyterCellType,
    private val executionCount: Int?,
    private val outputs: Outputs?,
    private val id: String?
) {

    /**
     * The outputs JSON is deep-copied so later edits to the source cell do not change the stored
     * data.
     */
    constructor(cell: JupyterCell) : this(
        cell.cellType,
        cell.executionCount,
        cell.outputs?.json?.let { OutputsJson(it.deepCopy()) },
        cell.id
    )

    fun setToCell(dest: JupyterCell, setId: Boolean) {

        dest.cellType = cellType

        // Without setId the destination keeps its own id.
        if (setId) {
            dest.id = id
        }

        // Only these types receive outputs, execution count and the executing flag; any other type
        // leaves them untouched on the destination.
        when (cellType) {
            CODE, CODE_OR_MAGIC, MAGIC, UNDEFINED -> {
                // A fresh copy per call, so applying the same data to several cells never shares
                // one JSON tree.
                dest.outputs = outputs?.json?.deepCopy()?.let { JupyterOutputsBase(it) }
                dest.executionCount = executionCount
                // A restored cell is never marked as running, whatever state the source cell had.
                dest.isExecuting = false
            }
            else -> { }
        }
    }

    /**
     * Returns this when there are no outputs or they are already an OutputsSoftRef; otherwise
     * returns a new instance with the outputs JSON held in an OutputsSoftRef.
     */
    fun copyWithSoftRef(): JupyterCellData =
        when (outputs) {
            null -> this
            is OutputsSoftRef -> this
            is OutputsJson -> JupyterCellData(cellType, executionCount, OutputsSoftRef(outputs.json), id)
        }

}
