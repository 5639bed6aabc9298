/*
 * Keeps two-way maps between cell IDs and cell source positions for notebook files.
 * updatePositions rebuilds them per file: it first drops that file's entries, then records every
 * cell and, optionally, a latest cell. Lookups fall back when a key is missing. A lookup by ID
 * returns the latest cell's position, and one by position returns 0. Either may show the
 * edited-during-session notice. Most public methods are synchronized on the instance, but
 * getValidCellIds and generateCellId are not.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellPositionForJupyterCell
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

/**
 * Generates and stores IDs for jupyter cells and maps them to the cells' source positions.
 * A cell's ID is derived from its text.
 */
class JupyterDebugCellIdManager : Disposable {
  /**
   * Declared var because cleanPositionsForFile replaces both maps instead of clearing them.
   */
  private var idToPosition: MutableMap<Int, CellSourcePosition> = mutableMapOf()
  private var positionToId: MutableMap<CellSourcePosition, Int> = mutableMapOf()
  /**
   * A path stays here once added, because neither cleanPositionsForFile nor dispose removes it.
   */
  private val indexedFiles: MutableSet<String> = mutableSetOf()
  /**
   * Set only when updatePositions gets a latestCell, and it can be null if that cell has no
   * position.
   */
  private var latestCellPosition: CellSourcePosition? = null
  private var latestCellId: Int = 0

  @Synchronized
  fun updatePositions(project: Project, virtualFile: NotebookVirtualFile, latestCell: JupyterCell? = null) {
    val originalFile = virtualFile.originFile
    val filePath = originalFile.path
    // Clearing first means cells edited or removed since the last call lose their old IDs.
    cleanPositionsForFile(filePath)
    indexedFiles.add(filePath)
    // If getCells returns null, the file still counts as indexed but has no entries.
    val cells = getCells(project, virtualFile) ?: return
    cells.forEach {
      updateCellInfo(originalFile, it, false)
    }
    // Recorded last, so it overwrites any entry with the same ID or position.
    latestCell?.let {
      updateCellInfo(originalFile, it, true)
    }
  }

  private fun updateCellInfo(originalFile: VirtualFile, jupyterCell: JupyterCell, latest: Boolean) {
    // Cells with identical text get the same ID, and the one processed later wins in idToPosition.
    val cellId = generateCellId(jupyterCell)
    val cellPosition = getCellPositionForJupyterCell(originalFile, jupyterCell)
    // A cell with no position gets no map entry, yet as the latest cell it still sets
    // latestCellId.
    if (cellPosition != null) {
      idToPosition[cellId] = cellPosition
      positionToId[cellPosition] = cellId
    }
    if (latest) {
      latestCellPosition = cellPosition
      latestCellId = cellId
    }
  }

  fun getValidCellIds(notebookFile: NotebookVirtualFile): List<Int> {
    return positionToId.filterKeys { it.start.file.path == notebookFile.originFile.path }.values.toList()
  }

  /**
   * Drops the stored positions and IDs of all cells of the given file, so that cells whose position
   * has changed can be mapped anew.
   */
  private fun cleanPositionsForFile(filepath: String) {
    positionToId = positionToId.filterKeys { it.start.file.path != filepath }.toMutableMap()
    idToPosition = idToPosition.filterValues { it.start.file.path != filepath }.toMutableMap()
  }

  @Synchronized
  fun isFileIndexed(filepath: String): Boolean = indexedFiles.contains(filepath)

  fun generateCellId(cell: JupyterCell): Int = cell.text.hashCode()

  @Synchronized
  fun getCellPositionById(project: Project, cellId: Int): CellSourcePosition? {
    val position = idToPosition[cellId]
    if (position == null) {
      JupyterDebugProcess.showCellEditedDuringSession(project)
      return latestCellPosition
    }
    return position
  }

  @Synchronized
  fun getIdByPosition(project: Project, cellPosition: CellSourcePosition): Int {
    val id = positionToId[cellPosition]
    if (id == null) {
      if (indexedFiles.contains(cellPosition.start.file.path)) {
        JupyterDebugProcess.showCellEditedDuringSession(project)
      }
      return 0
    }

    // the latest cell's id is only valid at the latest cell's own position
    if (id == latestCellId && cellPosition != latestCellPosition) {
      return 0
    }
    return id
  }

  /**
   * indexedFiles and latestCellId are left as they are.
   */
  override fun dispose() {
    idToPosition.clear()
    positionToId.clear()
    latestCellPosition = null
  }

  companion object {
    fun getInstance(project: Project): JupyterDebugCellIdManager = ServiceManager.getService(project, JupyterDebugCellIdManager::class.java)
    val LOG: Logger = Logger.getInstance(JupyterDebugCellIdManager::class.java)
  }
}
