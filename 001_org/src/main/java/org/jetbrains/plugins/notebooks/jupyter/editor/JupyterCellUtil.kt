/*
 * Helpers that link an original notebook file to its notebook virtual file, editor, document and
 * the PSI cells of a Jupyter file. Cell lists come from a cached scan of the file's top-level
 * children, and offset lookups pick the last cell whose text offset is at or before the offset.
 * The editor and notebook file are read from user data stored under the two keys, so those lookups
 * return null until a value has been put there.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.xdebugger.XDebuggerUtil
import java.lang.invoke.MethodHandles
import kotlin.math.min
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.debugger.CellSourcePosition
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterSource
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

/**
 * Set on the original file; read by getJupyterEditorByOriginalVirtualFile and, through it, by
 * getDocumentByOriginalVirtualFile.
 */
val JUPYTER_EDITOR_KEY = Key.create<Editor>("JUPYTER_EDITOR_KEY")
val NOTEBOOK_VIRTUAL_FILE_KEY = Key.create<NotebookVirtualFile>("NOTEBOOK_VIRTUAL_FILE_KEY")
private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

fun getCells(psiFile: PsiFile): List<JupyterCell>? =
  if (psiFile is JupyterFile)
    /**
     * The cached list depends on psiFile, so it is rebuilt after the file's PSI changes; only
     * direct children of the first child are scanned.
     */
    CachedValuesManager.getCachedValue(psiFile) {
      val list = psiFile.firstChild.children.filterIsInstance<JupyterCell>()
      CachedValueProvider.Result(list, psiFile)
    }
  else
    null

/**
 * A null notebook file gives null without a PSI lookup.
 */
fun getCells(project: Project, notebookVirtualFile: NotebookVirtualFile?): List<JupyterCell>? = notebookVirtualFile?.let {
  getCells(PsiManager.getInstance(project).findFile(it) as JupyterFile)
}

fun getCells(project: Project, editor: TextEditor): List<JupyterCell>? {
  val file = editor.file ?: return null
  // A file that is not a NotebookVirtualFile becomes null, so the result is null.
  return getCells(project, file as? NotebookVirtualFile)
}

fun getCellPositionForJupyterCell(file: VirtualFile, cell: JupyterCell): CellSourcePosition? {
  val editor = getJupyterEditorByOriginalVirtualFile(file) ?: return null
  val cellPsiRange = cell.textRange
  // The cell's start offset becomes a logical line in the editor, and that line is then used as
  // the breakpoint position in the original file.
  val cellLine = editor.offsetToLogicalPosition(cellPsiRange.startOffset)?.line ?: return null
  val cellBreakpointPosition = XDebuggerUtil.getInstance().createPosition(file, cellLine) ?: return null
  return CellSourcePosition(cellBreakpointPosition)
}

fun getIndexedJupyterCellByOffset(project: Project, editor: TextEditor, offset: Int): IndexedCell? {
  val psiCells = getCells(project, editor) ?: return null

  val activeCellIndex = getCellIndex(psiCells, offset)
  // Cells at text offsets 0, 40 and 90 with offset 50 map to [true, true, false], so the index is
  // 1; an offset before the first cell gives -1.
  if (activeCellIndex < 0) return null

  return IndexedCell(
    cellIndex = activeCellIndex,
    cell = psiCells[activeCellIndex],
    isLast = activeCellIndex == psiCells.size - 1,
  )
}

fun getJupyterCellByOffset(project: Project, virtualFile: NotebookVirtualFile?, offset: Int): JupyterCell? {
  val psiCells = getCells(project, virtualFile) ?: return null
  val index = getCellIndex(psiCells, offset)
  return if (index >= 0) psiCells[index] else null
}

// Index of the last cell starting at or before the offset, or -1 if there is none
private fun getCellIndex(psiCells: List<JupyterCell>, offset: Int) = psiCells.asSequence()
  .map { it.textOffset <= offset }
  .lastIndexOf(true)

fun getJupyterEditorByOriginalVirtualFile(virtualFile: VirtualFile): Editor? {
  if (virtualFile is NotebookVirtualFile) {
    // Only logs; the lookup still runs on the file it was given.
    LOG.error("Original notebook file is expected, but NotebookVirtualFile provided")
  }
  return virtualFile.getUserData(JUPYTER_EDITOR_KEY)
}

fun getJupyterFileEditorByOriginalVirtualFile(project: Project, virtualFile: VirtualFile): JupyterTextEditorWithPreview? =
  FileEditorManager.getInstance(project).getAllEditors(virtualFile).filterIsInstance<JupyterTextEditorWithPreview>().firstOrNull()

fun getDocumentByOriginalVirtualFile(virtualFile: VirtualFile): Document? =
  getJupyterEditorByOriginalVirtualFile(virtualFile)?.document

fun getJupyterVirtualFileByOriginalVirtualFile(virtualFile: VirtualFile): NotebookVirtualFile? =
  virtualFile.getUserData(NOTEBOOK_VIRTUAL_FILE_KEY)

fun getCellSelectionOffset(psiCell: JupyterCell): Int? {
  val psiSource = PsiTreeUtil.getChildOfType(psiCell, JupyterSource::class.java) ?: return null
  // With source at offset 120 and a span of 80, a source of length 300 gives 200, and a source of
  // length 30 gives 150, its end.
  return psiSource.getTextOffset() + min(psiSource.getTextLength(), JupyterSettings.getInstance().sourceCodeLineSpan)
}

/**
 * The position among the parent's JupyterCell children, skipping other children, or -1 if absent;
 * this is recomputed on each call rather than cached.
 */
fun JupyterCell.getCellIndex(): Int =
  parent.children.asSequence().filterIsInstance<JupyterCell>().indexOf(this)
