// Stand-in for the IDE host: the notebook visualization module's plain-function forms of the cell lookups.
@file:JvmName("NotebookCellLinesCalls")
package org.jetbrains.plugins.notebooks.visualization

import com.intellij.openapi.editor.Editor

fun NotebookCellLines.Interval.getFirstContentLine(): Int = firstContentLine

fun getCell(editor: Editor, line: Int): NotebookCellLines.Interval = editor.getCell(line)

fun getCellByOrdinal(editor: Editor, ordinal: Int): NotebookCellLines.Interval = editor.getCellByOrdinal(ordinal)
