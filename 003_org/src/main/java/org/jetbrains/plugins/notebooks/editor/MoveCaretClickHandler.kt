package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.ComponentUtil
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities

/** Moves the caret to the start of the visual line at the top-left corner of the clicked component inside the editor. */
class MoveCaretClickHandler : MouseAdapter() {
  override fun mouseClicked(e: MouseEvent) {
    // Clicks on components that are not inside an editor component are ignored.
    val editorComponent = ComponentUtil.findParentByCondition(e.component) { it is EditorComponentImpl } as? EditorComponentImpl ?: return
    val editor = editorComponent.editor
    // Uses the component's top-left corner, not the click point, so every click in the component
    // selects the same line.
    val xyPosition = SwingUtilities.convertPoint(e.component, 0, 0, editorComponent)
    val position = editor.xyToVisualPosition(xyPosition)
    val visualPosition = VisualPosition(position.line, 0)
    editor.caretModel.moveToVisualPosition(visualPosition)
  }
}
