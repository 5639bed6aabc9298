/*
 * Keeps the Jupyter notebook model held by a NotebookVirtualFile in step with edits to its PSI
 * tree. Each PSI callback checks the changed element. Whole cells are inserted into or removed
 * from the model at their index among the PSI cells, and stem cells are set or removed. Edits
 * inside a source or cell marker rewrite only the owning cell's source text or cell type. After
 * cells are added or removed, the neighbouring cells' sources are read again, because getSource
 * trims text depending on whether a sibling follows.
 */
package org.jetbrains.plugins.notebooks.core.impl.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiTreeChangeAdapter
import com.intellij.psi.PsiTreeChangeEvent
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookASTCellMapper
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellIndex
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCellBase
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCellMarker
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterSource
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterStemCell
import java.lang.invoke.MethodHandles

class NotebookPsiChangeListener : PsiTreeChangeAdapter() {
  override fun childAdded(event: PsiTreeChangeEvent) {
    val eventChild = event.child
    // Events for files whose virtual file is not a NotebookVirtualFile are ignored, so plain files
    // never touch a model.
    val virtualFile = (event.file?.virtualFile as? NotebookVirtualFile) ?: return
    when (eventChild) {
      is JupyterStemCell -> addStemCell(eventChild, virtualFile)
      is JupyterCell -> addCell(eventChild, virtualFile)
      else -> tryUpdateCell(event, virtualFile)
    }
  }

  private fun addStemCell(psiCell: JupyterStemCell, virtualFile: NotebookVirtualFile) = virtualFile.apply {
    val notebook = notebook
    notebook.setStemCell(notebook.getCellBuilder().also { it.source = getSource(psiCell) })
  }

  private fun addCell(psiCell: JupyterCell, virtualFile: NotebookVirtualFile): NotebookVirtualFile {
    // The marker node is the first child of the cell's first child, and its element type picks the
    // cell type through the NotebookASTCellMapper.
    val cellMarkerNode = psiCell.firstChild.firstChild.node
    val cellManager = NotebookASTCellMapper.getAvailable(virtualFile)
    val notebook = virtualFile.notebook
    // The cell goes in at its PSI index, so the model's order follows the PSI order.
    notebook.addCell(virtualFile.notebook.getCellBuilder().also {
      it.cellType = cellManager.getCellType(cellMarkerNode.elementType)
      it.source = getSource(psiCell)
      cellManager.onBuildCallback(it, cellMarkerNode)
    }, psiCell.getCellIndex())
    // A new cell can change whether its neighbours have a next sibling, and that decides whether
    // getSource trims their text, so both neighbours are read again.
    updateNeighboursSource(psiCell, virtualFile)
    return virtualFile
  }

  /**
   * Removal runs before the child leaves the tree, while its parent, its siblings and its index
   * can still be reached.
   */
  override fun beforeChildRemoval(event: PsiTreeChangeEvent) {
    val cell = event.child
    val virtualFile = event.file?.virtualFile

    if (cell is JupyterCell && virtualFile is NotebookVirtualFile) {
      removeCell(cell, virtualFile)
    }
  }

  override fun childRemoved(event: PsiTreeChangeEvent) {
    val eventChild = event.child
    // Unlike the other handlers, this one also needs the PSI file to be a JupyterFile.
    val virtualFile = (event.file as? JupyterFile)?.virtualFile as? NotebookVirtualFile
                      ?: return
    when (eventChild) {
      is JupyterStemCell -> virtualFile.notebook.removeStemCell()
      else -> tryUpdateCell(event, virtualFile)
    }
  }

  private fun removeCell(cell: JupyterCell, virtualFile: NotebookVirtualFile) {
    val notebook = cell.parent
    // Only JupyterCell children are counted, so a stem cell before them doesn't shift the index:
    // the third JupyterCell gets index 2.
    val cellIndex = notebook.children.asSequence().filterIsInstance<JupyterCell>().indexOfFirst { it == cell }
    // If the removed cell is last, the previous cell becomes last. Its nextSibling is still the
    // removed cell at this point, so mayDropLast=false keeps the full text it will have once the
    // cell is gone. Its marker is also applied again.
    if (cell.nextSibling == null) {
      PsiTreeUtil.findChildOfType(cell.prevSibling, JupyterSource::class.java)?.let { source ->
        updateSource(source, virtualFile, checkIndex = false, mayDropLast = false)
      }
      PsiTreeUtil.findChildOfType(cell.prevSibling, JupyterCellMarker::class.java)
        ?.let { updateCellMarker(it, it.firstChild, virtualFile) }
    }
    else updateNeighboursSource(cell, virtualFile)
    // The model cell is removed last, so the neighbour updates above still use indices from before
    // the removal.
    virtualFile.notebook.removeCell(cellIndex)
  }

  override fun childReplaced(event: PsiTreeChangeEvent) {
    val virtualFile = event.file?.virtualFile as? NotebookVirtualFile
                      ?: return
    // A replacement directly under the file is handled as a swap of the whole notebook element,
    // and anything else as an edit inside one cell.
    if (event.parent is JupyterFile)
      tryBulkNotebookUpdate(event, virtualFile)
    else
      tryUpdateCell(event, virtualFile)
  }

  private fun tryBulkNotebookUpdate(event: PsiTreeChangeEvent, virtualFile: NotebookVirtualFile): NotebookVirtualFile? {
    val oldChild = event.oldChild
    val newChild = event.newChild
    if (oldChild is org.jetbrains.plugins.notebooks.jupyter.psi.JupyterNotebook &&
        newChild is org.jetbrains.plugins.notebooks.jupyter.psi.JupyterNotebook) {
      val oldStemCell = getStemCell(oldChild)
      val newStemCell = getStemCell(newChild)
      // The stem cell is rewritten only when its text differs between the old and new trees.
      if (newStemCell.text != oldStemCell.text)
        updateStemCellSource(newStemCell, virtualFile, mayDropLast = true)

      // Rebuild all cells of the model from the new PSI
      repeat(virtualFile.notebook.cells.size) { virtualFile.notebook.removeCell(0) }
      // Cells are added in PSI order after the model was emptied, so each index from getCellIndex
      // falls at the current end of the model.
      val cellList = newChild.cellList
      cellList.forEach { addCell(it, virtualFile) }
      return virtualFile
    }
    return null
  }

  /**
   * Takes the first JupyterStemCell child. With none, [0] throws IndexOutOfBoundsException.
   */
  private fun getStemCell(jupyterNotebook: org.jetbrains.plugins.notebooks.jupyter.psi.JupyterNotebook) =
    jupyterNotebook.children.filterIsInstance<JupyterStemCell>().take(1)[0]

  /**
   * Returns null when the parent is neither a source nor a marker, leaving the model unchanged.
   */
  private fun tryUpdateCell(event: PsiTreeChangeEvent, virtualFile: NotebookVirtualFile): NotebookVirtualFile? = when (val parent = event.parent) {
    is JupyterSource -> updateSource(parent, virtualFile)
    is JupyterCellMarker -> updateCellMarker(parent, event.newChild, virtualFile)
    else -> null
  }

  /**
   * An enclosing JupyterCell is checked first and its previous cell is refreshed with it.
   * Otherwise the stem cell is used, and with neither it returns null.
   */
  private fun updateSource(element: PsiElement, virtualFile: NotebookVirtualFile, checkIndex: Boolean = true, mayDropLast: Boolean = true): NotebookVirtualFile? {
    PsiTreeUtil.getParentOfType<JupyterCell?>(element, JupyterCell::class.java)?.let {
      updatePreviousCellSource(it, virtualFile)
      return updateCellSource(it, virtualFile, checkIndex, mayDropLast)
    }
    PsiTreeUtil.getParentOfType<JupyterStemCell?>(element, JupyterStemCell::class.java)?.let {
      return updateStemCellSource(it, virtualFile, mayDropLast)
    }
    return null
  }

  private fun updateCellMarker(cellMarker: PsiElement, newMarker: PsiElement, file: NotebookVirtualFile): NotebookVirtualFile?
    = getCell(cellMarker, file.notebook)?.let {
      // Only a leaf marker carries a token type. For any other element it returns null and the
      // cell keeps its type.
      val markerToken = (newMarker as? LeafPsiElement)?.elementType ?: return null
      val cellManager = NotebookASTCellMapper.getAvailable(file)
      it.cellType = cellManager.getCellType(markerToken)
      cellManager.onUpdateCallback(it, newMarker as ASTNode)
      file
  }

  private fun getCellIndex(element: PsiElement) = PsiTreeUtil.getParentOfType<JupyterCell?>(element, JupyterCell::class.java)?.getCellIndex()

  /**
   * An index past the model's end is logged and gives null instead of throwing.
   */
  private fun getCell(element: PsiElement, notebook: JupyterNotebook): org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell? = getCellIndex(element)?.let { cellIndex ->
    if (cellIndex >= notebook.cells.size) {
      LOG.error("Cell index $cellIndex is greater than number of cells in the notebook $notebook")
      null
    }
    else notebook.cells[cellIndex]
  }

  private fun updateCellSource(psiCell: JupyterCell, virtualFile: NotebookVirtualFile, checkIndex: Boolean, mayDropLast: Boolean): NotebookVirtualFile? {
    val cellIndex = psiCell.getCellIndex()
    // Neighbour refreshes pass checkIndex=false, because a PSI cell may not be in the model yet.
    // Then it returns null without logging.
    if (cellIndex >= virtualFile.notebook.cells.size) {
      if (checkIndex) LOG.error("Cell index $cellIndex is greater than number of cells in the notebook ${virtualFile.notebook}")
      return null
    }
    virtualFile.notebook.cells[cellIndex].source = getSource(psiCell, mayDropLast)
    return virtualFile
  }

  private fun updateStemCellSource(psiCell: JupyterStemCell, virtualFile: NotebookVirtualFile, mayDropLast: Boolean): NotebookVirtualFile {
    virtualFile.notebook.setStemCell(virtualFile.notebook.getCellBuilder().also { it.source = getSource(psiCell, mayDropLast) })
    return virtualFile
  }

  private fun updateNeighboursSource(cell: JupyterCell, virtualFile: NotebookVirtualFile) {
    updatePreviousCellSource(cell, virtualFile)

    cell.nextSibling?.children?.asSequence()?.filterIsInstance<JupyterSource>()?.forEach {
      updateSource(it, virtualFile, checkIndex = false)
    }
  }

  private fun updatePreviousCellSource(cell: JupyterCell, virtualFile: NotebookVirtualFile) {
    cell.prevSibling?.children?.asSequence()?.filterIsInstance<JupyterSource>()?.forEach {
      updateSource(it, virtualFile, checkIndex = false)
    }
  }

  // Drops the last character of the source text when the cell is followed by a sibling
  private fun getSource(psiCell: JupyterCellBase, mayDropLast: Boolean = true) = psiCell.source.text
    .let {
      // With a following sibling, source "abcd" becomes "abc". The last cell, or
      // mayDropLast=false, keeps all four characters.
      if (mayDropLast && psiCell.nextSibling != null) it.dropLast(1)
      else it
    }

  companion object {
    /**
     * MethodHandles.lookup().lookupClass() names the logger after this class.
     */
    val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }

  /**
   * Runs on the tree before the replacement, passing the event to tryUpdateCell. For a marker,
   * updateCellMarker reads its type from event.newChild.
   */
  override fun beforeChildReplacement(event: PsiTreeChangeEvent) {
    (event.file?.virtualFile as? NotebookVirtualFile)
      ?.let { tryUpdateCell(event, it) }
  }
}
