/*
 * Supplies a provider built on the Jupyter lexer, plus a helper that turns a whole document into
 * cell intervals.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import org.jetbrains.plugins.notebooks.visualization.NonIncrementalCellLinesProvider
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLinesLexer

class JupyterCellLinesProvider : NonIncrementalCellLinesProvider(intervalsGeneratorFromLexer(JupyterCellLinesLexer())) {
  companion object {
    /**
     * Scans the entire document from ordinal 0 and offset 0, collects every marker eagerly, then
     * derives intervals from that list.
     */
    fun makeIntervals(lexer: NotebookCellLinesLexer, document: Document, language: Language): List<NotebookCellLines.Interval> {
      return lexer
        .markerSequence(document.charsSequence, 0, 0, language)
        .toList()
        .let { NotebookCellLinesLexer.defaultIntervals(document, it) }
    }
  }
}
