/*
 * Lets each notebook language register a helper that shapes cell text during editing. By default
 * no cell text is built, inserted cells keep their raw text, and changing a cell's type is not
 * allowed. The companion finds the helper for an editor through its project, its PSI file and that
 * file's language.
 */
package org.jetbrains.plugins.notebooks.core.api.actions

import com.intellij.lang.LanguageExtension
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookCellsContents
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

interface NotebookCellLinesEditHelper {
  /**
   * Returns null by default, so no cell text is built for the source and type.
   */
  fun makeCell(source: String, cellType: NotebookCellLines.CellType): String? = null
  /**
   * By default targetOrdinal is ignored and the raw text of the contents is returned unchanged.
   */
  fun makeInsertedCells(notebookCellsContents: NotebookCellsContents, targetOrdinal: Int) = notebookCellsContents.rawText
  fun isChangingCellTypeAllowed() = false

  companion object : LanguageExtension<NotebookCellLinesEditHelper>("org.jetbrains.plugins.notebooks.notebookCellLinesEditHelper") {
    /**
     * Returns null when the editor has no project, the document has no PSI file, or no helper is
     * registered for the language.
     */
    fun get(editor: Editor): NotebookCellLinesEditHelper? {
      val project = editor.project ?: return null
      val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return null
      val language = psiFile.language ?: return null
      return forLanguage(language)
    }
  }
}
