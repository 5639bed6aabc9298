/*
 * A per-project service that maps debug cell ids, which are hashes of cell text, to source
 * positions in notebook files and back. updatePositions drops a file's old entries and reindexes
 * every cell of that file; the lookups use these maps. An unknown id falls back to the latest
 * executed cell's position, and an unknown position falls back to 0. Both fallbacks notify the
 * user that a cell was edited during the session, though a position lookup notifies only when its
 * file has been indexed. The synchronized methods guard the shared maps, the indexed-file set and
 * the latest position.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import java.lang.invoke.MethodHandles
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellPositionForJupyterCell
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterDebugCellIdManager {
    /**
     * Inverse of positionToId, and the two are filled and cleaned together. Two cells with
     * identical text share one id, so this map keeps only the last one's position.
     */
    private var idToPosition = mutableMapOf<Int, CellSourcePosition>()
    private var positionToId = mutableMapOf<CellSourcePosition, Int>()
    /**
     * Paths are only ever added here, never removed.
     */
    private var indexedFiles = mutableSetOf<String>() // Filepaths
    /**
     * Returned by getCellPositionById when an id is unknown; it stays null until a latest cell
     * with a position has been recorded.
     */
    private var latestCellPosition: CellSourcePosition? = null

    @Synchronized
    fun updatePositions(project: Project, virtualFile: JupyterVirtualFile, document: Document, latestCell: JupyterCell? = null) {
        val originVirtualFile = virtualFile.originalFile
        val jupyterFilepath = originVirtualFile.getPath()
        // Clearing first ensures that cells edited or deleted since the last indexing leave no
        // stale entries.
        cleanPositionsForFile(jupyterFilepath)
        indexedFiles.add(jupyterFilepath)
        // If no cells are found, the file stays cleared but still counts as indexed.
        val cells = getCells(project, virtualFile) ?: return
        for (cell in cells) {
            val id = generateCellId(cell)
            val pos = document.getCellPositionForJupyterCell(originVirtualFile, cell)
            // Cells without a resolvable position get no entry.
            if (pos != null) {
                idToPosition[id] = pos
                positionToId[pos] = id
            }
        }

        if (latestCell != null) {
            val latestPos = document.getCellPositionForJupyterCell(originVirtualFile, latestCell)
            latestPos?.also { updateLatestExecutedCell(latestCell, it) }
        }
    }

    private fun updateLatestExecutedCell(jupyterCell: JupyterCell, pos: CellSourcePosition) {
        latestCellPosition = pos
    }

    fun getValidCellIds(jupyterFile: JupyterVirtualFile): List<Int> {
        return positionToId.filter {
            it.key.start.file.path == jupyterFile.originFile.path
        }.values.toList()
    }

    private fun cleanPositionsForFile(filepath: String) {
        // Builds filtered copies instead of removing entries in place.
        positionToId = positionToId.filter {
            it.key.start.file.path != filepath
        }.toMutableMap()
        idToPosition = idToPosition.filter {
            it.value.start.file.path != filepath
        }.toMutableMap()
    }

    @Synchronized
    fun isFileIndexed(filepath: String) = indexedFiles.contains(filepath)

    // The id of a cell is derived from its text
    fun generateCellId(cell: JupyterCell): Int = cell.text.hashCode()

    @Synchronized
    fun getCellPositionById(project: Project, cellId: Int): CellSourcePosition? {
        // The fallback may itself return null if no latest position was ever recorded.
        return idToPosition.getOrElse(cellId) {
            JupyterDebugProcess.showCellEditedDuringSession(project)
            latestCellPosition
        }
    }

    @Synchronized
    fun getIdByPosition(project: Project, cellPosition: CellSourcePosition): Int {
        return positionToId.getOrElse(cellPosition) {
            // Positions in never-indexed files return 0 without notifying, since they cannot have
            // been edited relative to an index.
            if (indexedFiles.contains(cellPosition.start.file.path)) {
                JupyterDebugProcess.showCellEditedDuringSession(project)
            }
            0
        }
    }

    companion object {
        val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

        fun getInstance(project: Project): JupyterDebugCellIdManager {
            return ServiceManager.getService(project, JupyterDebugCellIdManager::class.java)
        }
    }
}
