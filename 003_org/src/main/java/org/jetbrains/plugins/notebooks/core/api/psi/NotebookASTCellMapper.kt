/*
 * Declares an extension point that maps notebook AST cell markers onto Jupyter cells. Each
 * implementation states which files it handles and which cell type a marker element type gives. It
 * also supplies callbacks that adjust a cell builder when a cell is built and a cell when it is
 * updated. getAvailable picks the mapper for a file.
 */
package org.jetbrains.plugins.notebooks.core.api.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.tree.IElementType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellBuilder
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType

interface NotebookASTCellMapper {
  fun isSupported(virtualFile: VirtualFile): Boolean
  fun getCellType(cellMarker: IElementType): JupyterCellType

  fun onBuildCallback(cellBuilder: JupyterCellBuilder, cellMarker: ASTNode): JupyterCellBuilder
  fun onUpdateCallback(cell: JupyterCell, cellMarker: ASTNode): JupyterCell

  companion object {
    private const val ID = "org.jetbrains.plugins.notebooks.jupyter.notebookASTCellMapper"

    /**
     * Returns the first registered mapper, in extension order, whose isSupported accepts the file.
     * Throws NoSuchElementException when none does, because first with a predicate does so.
     */
    fun getAvailable(virtualFile: VirtualFile): NotebookASTCellMapper =
      EP_NAME.extensions.first { it.isSupported(virtualFile) }

    private val EP_NAME: ExtensionPointName<NotebookASTCellMapper> =
      ExtensionPointName.create(ID)
  }
}
