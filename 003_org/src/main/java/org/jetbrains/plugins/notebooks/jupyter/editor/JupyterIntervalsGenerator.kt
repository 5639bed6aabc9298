package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.lang.Language
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.LanguageFileType
import org.jetbrains.plugins.notebooks.visualization.IntervalsGenerator
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLinesLexer

/**
 * The cells of a notebook document, found by the lexer's cell markers; code cells take the language
 * of the document's file (any language when the document has no file).
 */
fun intervalsGeneratorFromLexer(lexer: NotebookCellLinesLexer): IntervalsGenerator = IntervalsGenerator { document ->
  val language = (FileDocumentManager.getInstance().getFile(document)?.fileType as? LanguageFileType)?.language ?: Language.ANY
  JupyterCellLinesProvider.makeIntervals(lexer, document, language)
}
