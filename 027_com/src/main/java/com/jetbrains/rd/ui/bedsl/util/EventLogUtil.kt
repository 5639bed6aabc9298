/*
 * Replays a recorded BeEvent on a BE control, returning true once the event is applied. For typing
 * events, the control must accept editable text and the event must carry string data, which then
 * becomes the control's text value.
 */
package com.jetbrains.rd.ui.bedsl.util

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithEditableText
import com.jetbrains.ide.model.uiautomation.BeEvent
import com.jetbrains.ide.model.uiautomation.BeEventType
import com.jetbrains.ide.model.uiautomation.BeStringData

fun BeControl.execute(event: BeEvent): Boolean {
  return when (event.type) {
    BeEventType.TYPING -> {
      // These assertions run only when JVM assertions are enabled; otherwise a mismatch surfaces
      // as a ClassCastException from the casts below.
      assert(this is BeControlWithEditableText)
      assert(event.data is BeStringData)

      (this as BeControlWithEditableText).text.value = (event.data as BeStringData).data

      true
    }
    BeEventType.FOCUS_GAINED -> TODO()
    BeEventType.FOCUS_LOST -> TODO()
    BeEventType.VALIDATE -> TODO()
    BeEventType.CLICK -> TODO()
    BeEventType.RIGHT_CLICK -> TODO()
    BeEventType.POSITION_CHANGED -> TODO()
    BeEventType.SELECTION_CHANGED -> TODO()
    BeEventType.SHORTCUT_PRESSED -> TODO()
    BeEventType.DOUBLE_CLICK -> TODO()

  }

}
