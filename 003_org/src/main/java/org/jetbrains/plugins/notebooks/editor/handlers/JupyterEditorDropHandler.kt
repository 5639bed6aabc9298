/*
 * Handles files dropped onto a notebook editor. Dropped CSV files become new code cells that read
 * them with pandas, and those cells run at once. Any other file drop is passed to the platform's
 * file drop handler. tryDrop checks the event and picks out the CSV files, createAndRunCells
 * inserts and runs one cell per file inside a single write command, and createCsvPath chooses the
 * path written into each cell.
 */
package org.jetbrains.plugins.notebooks.editor.handlers

import com.intellij.ide.dnd.DnDDropHandler
import com.intellij.ide.dnd.DnDEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.impl.text.FileDropHandler
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.PathUtil
import com.jetbrains.python.sdk.basePath
import com.jetbrains.python.statistics.getModules
import java.awt.Point
import java.io.File
import kotlin.math.min
import kotlin.ranges.IntRange
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.editor.getAllIntervalPointers
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.actions.runCells
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.getCells

class JupyterEditorDropHandler(editor: Editor) : DnDDropHandler.WithResult {
  private val fileDropHandler = FileDropHandler(editor)

  override fun tryDrop(event: DnDEvent?): Boolean {
    if (event == null) return false
    val flavors = event.transferDataFlavors ?: return false
    // Only drops that carry a Java file list are handled; any other drop returns false without
    // reaching the fallback handler.
    val flavor = flavors.firstOrNull { it.isFlavorJavaFileListType } ?: return false

    val editorComponentImpl: EditorComponentImpl = event.handlerComponent as? EditorComponentImpl ?: return false
    val editor: EditorImpl = editorComponentImpl.editor ?: return false
    val project: Project = editor.project ?: return false

    val files: List<*> = event.getTransferData(flavor) as? List<*> ?: return false
    // The extension check ignores case, so data.CSV counts; the lazy sequence is filtered again
    // each time it is counted or joined.
    val csvFiles: Sequence<File> = files.asSequence().filterIsInstance<File>().filter { it.isFile && PathUtil.getFileExtension(it.path)?.lowercase() == "csv" }

    // With no CSV files, the whole drop goes to the default handler and is still reported as
    // handled.
    if (csvFiles.count() == 0) {
      fileDropHandler.handleDrop(event, editor.project, null)
      return true
    }
    try {
      val point = event.point
      return createAndRunCells(editor, point, project, csvFiles).let { true }
    } catch (e: Exception) {
      LOG.warn("Error during cells creation on drag and drop of $csvFiles", e)
      // Any failure while building or running the cells is logged, and the drop is reported as not
      // handled.
      return false
    }
  }

  private fun createAndRunCells(editor: EditorImpl, dropPoint: Point, project: Project, files: Sequence<File>) {
    // A drop below the text maps to a line past the end, so the line is clamped to the last one.
    val currentLine = min(editor.xyToLogicalPosition(dropPoint).line, editor.document.lineCount - 1)
    val lastCellLine = NotebookCellLines.get(editor)
                         .getCells(IntRange(currentLine, currentLine))
                         .firstOrNull()?.lines?.last
                       ?: error("Can't find cell insertion position")

    val insertionOffset = editor.document.getLineEndOffset(lastCellLine)
    // Counts the cells from the top through the one under the drop point, which is the index of
    // the first new cell; a drop on the third cell gives 3, and two files then select pointers 3
    // and 4.
    val cellsBefore = editor.getCells(IntRange(0, currentLine)).size

    WriteCommandAction.writeCommandAction(project).withName(JupyterBundle.message("jupyter.drop.csv.command")).run<RuntimeException> {
      // One pandas cell per dropped CSV file, inserted after the cell under the drop point
      editor.document.insertString(
        insertionOffset,
        files.joinToString("") { file ->
          val csvPath = createCsvPath(file, editor)
          """
        |
        |#%%
        |import pandas as pd
        |
        |pd.read_csv('${csvPath}')
        """.trimMargin()
        }
      )
      // The document is committed right after the insert, before the cell pointers are read and
      // the cells run.
      PsiDocumentManager.getInstance(project).commitDocument(editor.document)
      val cellPointers = editor.getAllIntervalPointers().subList(cellsBefore, cellsBefore + files.count())
      runCells(project, cellPointers, editor, BackedNotebookVirtualFile(editor.virtualFile))
    }
  }

  /**
   * If a module base path holds both the CSV file and the notebook, the path is made relative to
   * the notebook's folder with forward slashes. Otherwise the absolute path is used with its
   * backslashes doubled, so C:\data\a.csv becomes C:\\data\\a.csv inside the quoted Python string.
   */
  private fun createCsvPath(file: File, editor: Editor): String =
    editor.project?.getModules()?.mapNotNull { it.basePath }
      ?.firstOrNull { file.startsWith(it) && editor.virtualFile.canonicalPath?.startsWith(it) == true }
      ?.let {
        FileUtil.getRelativePath(File(editor.virtualFile.path).parentFile, File(file.absolutePath))?.let { relativeToScript ->
          return@let FileUtil.toSystemIndependentName(relativeToScript)
        }
      }
    ?: StringUtil.escapeBackSlashes(file.absolutePath)

  companion object {
    private val LOG: Logger
      get() = Logger.getInstance(JupyterEditorDropHandler::class.java)
  }
}
