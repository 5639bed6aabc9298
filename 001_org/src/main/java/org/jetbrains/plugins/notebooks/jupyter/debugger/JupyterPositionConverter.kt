/*
 * Converts debugger positions between notebook editor lines and the cell-based locations a Python
 * debugger reports, on top of the local Python converter. Going out, the Jupyter editor gives the
 * offset of a line, which locates its cell, and JupyterDebugCellIdManager gives that cell an id,
 * so the line becomes relative to the cell start. Coming in, a frame path that parses as an
 * integer is taken as a cell id and mapped back to an absolute line in the cell's file. Any other
 * path goes to the parent converter. convertFrameToPython chains both directions and runs the
 * second one inside a read action.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.python.debugger.PyDebuggerException
import com.jetbrains.python.debugger.PyLocalPositionConverter
import com.jetbrains.python.debugger.PySourcePosition
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellPositionForJupyterCell
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterCellByOffset
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterEditorByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterVirtualFileByOriginalVirtualFile
import java.lang.invoke.MethodHandles

class JupyterPositionConverter(val project: Project) : PyLocalPositionConverter() {
  companion object {
    val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

    /**
     * Returns null when no Jupyter editor is open for the file; otherwise returns the offset of
     * column 0 on the given logical line.
     */
    fun getJupyterLineStartOffset(originalFile: VirtualFile, line: Int): Int? {
      val editor = getJupyterEditorByOriginalVirtualFile(originalFile) ?: return null
      return editor.logicalPositionToOffset(LogicalPosition(line, 0))
    }
  }

  private fun getCellStart(position: XSourcePosition): CellSourcePosition? {
    // A position inside a notebook virtual file is resolved against the file it was opened from,
    // because the editor and Jupyter file lookups key on that original file.
    val originalFile = (position.file as? NotebookVirtualFile)?.originFile ?: position.file
    val line = getJupyterLineStartOffset(originalFile, position.line) ?: return null
    val jupyterFile = getJupyterVirtualFileByOriginalVirtualFile(originalFile) ?: return null

    // A missing editor, Jupyter file or cell gives null, which callers treat as a position outside
    // any cell.
    val cell = getJupyterCellByOffset(project, jupyterFile, line) ?: return null
    return getCellPositionForJupyterCell(originalFile, cell)
  }

  fun getCellStartPosition(position: XSourcePosition): CellSourcePosition? {
    return getCellStart(position)
  }

  override fun convertPythonToFrame(filePath: String, line: Int): PySourcePosition {
    // Cell code is reported with the numeric cell id in place of a file path
    val cellId = try {
      filePath.toInt()
    } catch (e: NumberFormatException) {
      null
    } ?: return super.convertPythonToFrame(filePath, line)

    val cell = JupyterDebugCellIdManager.getInstance(project).getCellPositionById(project, cellId)
    if (cell == null) {
      LOG.warn("Failed to find cell for id $cellId")
      return super.convertPythonToFrame(filePath, line)
    }

    return super.convertPythonToFrame(cell.start.file.path, cell.start.line + line + 1)
  }

  override fun convertFrameToPython(position: PySourcePosition): PySourcePosition {
    // A position the parent cannot convert is returned unchanged.
    val convertedPosition = convertFromPython(position, "") ?: return position
    // convertToPython reads editor and cell state through getCellStart, so it runs under a read
    // lock.
    return ReadAction.compute<PySourcePosition, Throwable> {
      convertToPython(convertedPosition)
    }
  }

  override fun convertToPython(position: XSourcePosition): PySourcePosition {
    val cellStart = getCellStart(position)
    if (cellStart == null) {
      // Only files the cell-id manager has indexed get a warning; other files take the plain
      // Python path quietly.
      if (JupyterDebugCellIdManager.getInstance(project).isFileIndexed(position.file.path)) {
        LOG.warn(PyDebuggerException("Failed to find cell position for $position"))
      }
      return super.convertToPython(position)
    }

    return JupyterSourcePosition(
      JupyterDebugCellIdManager.getInstance(project).getIdByPosition(project, cellStart),
      position.line - cellStart.start.line
    )
  }

  override fun convertFromPython(position: PySourcePosition, frameName: String): XSourcePosition? {
    val sourcePosition = super.convertFromPython(position, frameName) ?: return null
    // Each position the parent converts is wrapped together with the project.
    return JupyterEditorSourcePosition(project, sourcePosition)
  }
}
