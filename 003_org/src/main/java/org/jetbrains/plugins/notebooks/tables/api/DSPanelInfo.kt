/*
 * Describes the Swing panel that hosts a table view: its main panel, an optional editor, notebook
 * interval and outer component, plus flags for inlay placement, borders and scrolling.
 */
package org.jetbrains.plugins.notebooks.tables.api

import com.intellij.openapi.editor.Editor
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

interface DSPanelInfo {
  val mainPanel: JPanel
  val editor: Editor?
  val interval: NotebookCellLines.Interval?
  val dimensionsOnOuterComponentSupported: Boolean
  val outerComponent: JComponent?
  val isInlay: Boolean
  fun isInnerComponentScrollbarEnabled(additionalHeight: Int): Boolean
  val insideNotebook: Boolean
  val scrollPastLastLine: Boolean
  val showBorder: Boolean
}
