package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import java.awt.Toolkit
import java.awt.event.MouseWheelEvent
import java.awt.event.MouseWheelListener
import javax.swing.JComponent

// Re-posts wheel events to the parent with the rotation direction inverted, consuming the original.
private fun patchWheelScroll(component: JComponent) {
  // Only the listener on the component itself reacts here. The re-posted event targets the parent,
  // so it does not come back to this listener.
  component.addMouseWheelListener { originalEvent ->
    assert(component == originalEvent.source)
    val fixedEvent = MouseWheelEvent(component.parent,
      originalEvent.id,
      originalEvent.`when`,
      originalEvent.modifiersEx,
      originalEvent.x,
      originalEvent.y,
      originalEvent.clickCount,
      originalEvent.isPopupTrigger,
      originalEvent.scrollType,
      originalEvent.scrollAmount,
      originalEvent.wheelRotation * -1)
    // postEvent queues the event and returns, so the parent handles it after this listener has
    // finished.
    Toolkit.getDefaultToolkit().systemEventQueue.postEvent(fixedEvent)
    originalEvent.consume()
  }
}
