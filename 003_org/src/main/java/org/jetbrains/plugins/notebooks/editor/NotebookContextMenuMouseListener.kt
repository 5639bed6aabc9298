/*
 * Opens the notebook context menu on a context-menu click, but only when the clicked line belongs
 * to a currently selected cell. The popup group comes from the editor's context menu group id.
 * Both press and release go through the same checks, because AWT reports the popup trigger on
 * press on some platforms and on release on others.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.impl.ContextMenuPopupHandler
import com.intellij.openapi.editor.impl.EditorImpl
import org.jetbrains.plugins.notebooks.visualization.getCellSelectionModel
import org.jetbrains.plugins.notebooks.visualization.getCell

private class NotebookContextMenuMouseListener(val editor: EditorImpl) : EditorMouseListener {

  private val popupHandler = object : ContextMenuPopupHandler.ById() {
    override fun getActionGroupId(event: EditorMouseEvent) = editor.getContextMenuGroupId()
  }

  override fun mousePressed(event: EditorMouseEvent) = processEvent(event)

  override fun mouseReleased(event: EditorMouseEvent) = processEvent(event)

  private fun processEvent(event: EditorMouseEvent) {
    if (event.isConsumed) return
    val mouseEvent = event.mouseEvent
    if (!mouseEvent.hasContextMenuMouseButton()) return
    assert(event.editor == editor)
    val line = event.logicalPosition.line
    // Clicks below the last line of the document map to no cell, so they are dropped.
    if (line >= event.editor.document.lineCount) return
    val selectedCells = editor.getCellSelectionModel()?.selectedCells ?: return
    val curCell = editor.getCell(line)
    if (selectedCells.contains(curCell)) {
      invokePopupIfNeeded(event)
    }
  }

  private fun invokePopupIfNeeded(event: EditorMouseEvent) {
    if (event.area == EditorMouseEventArea.EDITING_AREA &&
        event.mouseEvent.isPopupTrigger &&
        !event.isConsumed) {
      popupHandler.handlePopup(event)
      // Marks the event consumed so the isConsumed checks in this listener skip it from then on.
      event.consume()
    }
  }
}
