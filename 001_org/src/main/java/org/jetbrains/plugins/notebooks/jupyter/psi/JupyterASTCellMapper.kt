/*
 * Maps between notebook PSI and the Jupyter cell model: a cell marker token selects the cell type,
 * and the marker node's text is stored as the "name" metadata entry. The build callback does this
 * for code cells only; the update callback does it for every cell.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.fasterxml.jackson.databind.node.TextNode
import com.intellij.lang.ASTNode
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.tree.IElementType
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookASTCellMapper
import org.jetbrains.plugins.notebooks.core.impl.psi.NotebookPsiChangeListener
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellBuilder
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType

class JupyterASTCellMapper : NotebookASTCellMapper {
  override fun isSupported(virtualFile: VirtualFile): Boolean = virtualFile.fileType == JupyterFileType

  /**
   * An unknown marker is logged as an error and then treated as CODE, so a stray token does not
   * stop cell construction.
   */
  override fun getCellType(cellMarker: IElementType): JupyterCellType =
    when (cellMarker) {
      JupyterTypes.CODE_MARKER -> JupyterCellType.CODE
      JupyterTypes.RAW_MARKER -> JupyterCellType.RAW
      JupyterTypes.MARKDOWN_MARKER -> JupyterCellType.MARKDOWN
      else -> {
        NotebookPsiChangeListener.LOG.error("Unknown cell type token: $cellMarker")
        JupyterCellType.CODE
      }
    }

  override fun onBuildCallback(cellBuilder: JupyterCellBuilder, cellMarker: ASTNode): JupyterCellBuilder {
    // Markdown and raw builders pass through unchanged, so only new code cells get a name.
    if (cellBuilder.cellType == JupyterCellType.CODE) {
      cellBuilder.setMetadata("name", TextNode.valueOf(cellMarker.text))
    }
    return cellBuilder
  }

  override fun onUpdateCallback(cell: JupyterCell, cellMarker: ASTNode): JupyterCell {
    // Unlike building, updating writes the name for every cell type and replaces any earlier
    // value.
    cell.setMetadata("name", TextNode.valueOf(cellMarker.text))
    return cell
  }
}
