/*
 * Describes the panel that hosts a notebook table: the outer component is the main panel itself.
 * By default it is an inlay inside the notebook, with a border and no scrolling past the last
 * line.
 */
package org.jetbrains.plugins.notebooks.jupyter.tables.newapi

import com.intellij.openapi.editor.impl.EditorImpl
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import javax.swing.JComponent
import javax.swing.JPanel

class JupyterInlayPanelInfo(
  override val mainPanel: JPanel,
  override val editor: EditorImpl?,
  override val interval: NotebookCellLines.Interval?,
  override val dimensionsOnOuterComponentSupported: Boolean,
  override val isInlay: Boolean = true,
  override val insideNotebook: Boolean = true,
  override val scrollPastLastLine: Boolean = false,
  override val showBorder: Boolean = true,
) : DSPanelInfo {
  override val outerComponent: JComponent = mainPanel

  /**
   * Enabled only when both editor and cell interval are known. additionalHeight does not affect
   * the result.
   */
  override fun isInnerComponentScrollbarEnabled(additionalHeight: Int): Boolean =
    editor != null && interval != null
}
