/*
 * Maps an editor offset to a notebook cell. getCells collects the cell elements among the children
 * of the file's first child and caches them per PSI file. getCellIndex then picks the last cell
 * that starts at or before the offset.
 */
package org.jetbrains.plugins.notebooks.core.impl.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCell
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookPsiFile

internal fun getCellByOffset(project: Project, virtualFile: VirtualFile?, offset: Int): NotebookCell? {
  val psiCells = getCells(project, virtualFile)
  psiCells ?: return null
  val activeCellIndex = getCellIndex(psiCells, offset)
  // For cells with textOffset 0 and 50, offset 60 gives index 1. Any offset before the first
  // cell's start gives -1, and so null.
  return if (activeCellIndex < 0) null else psiCells[activeCellIndex]
}

// Index of the last cell that starts at or before the offset, or -1 if none does
internal fun getCellIndex(psiCells: List<NotebookCell>, offset: Int) =
  psiCells.asSequence().map { it.textOffset <= offset }.lastIndexOf(true)

internal fun getCells(project: Project, virtualFile: VirtualFile?): List<NotebookCell>? {
  return virtualFile?.let {
    val nbPsiFile = PsiManager.getInstance(project).findFile(virtualFile) as NotebookPsiFile
    getCells(nbPsiFile)
  }
}

internal fun getCells(psiFile: PsiFile): List<NotebookCell>? =
  if (psiFile is NotebookPsiFile)
    /**
     * Passing psiFile as the dependency drops the cached list whenever that file changes.
     */
    CachedValuesManager.getCachedValue(psiFile) {
      CachedValueProvider.Result(psiFile.firstChild.children.filterIsInstance<NotebookCell>(), psiFile)
    }
  else
    null
