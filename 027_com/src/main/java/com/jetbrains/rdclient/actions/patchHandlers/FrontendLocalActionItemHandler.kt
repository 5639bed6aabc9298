/*
 * Rebuilds an AWT key or mouse event from its data model, attached to the given component, keeping
 * id, timestamp, extended modifiers and the type-specific fields.
 */
package com.jetbrains.rdclient.actions.patchHandlers

import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rdclient.actions.cwm.InputEventDataModel
import com.jetbrains.rdclient.actions.cwm.KeyEventDataModel
import com.jetbrains.rdclient.actions.cwm.MouseEventDataModel
import java.awt.Component
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent

private val logger = logger<FrontendLocalActionItemHandler>()

/**
 * Returns null for any model that is neither a key nor a mouse model.
 */
fun InputEventDataModel.copy(component: Component): InputEvent? {
  return when (this) {
    is KeyEventDataModel -> KeyEvent(component, id, `when`, modifiersEx, keyCode, keyChar, keyLocation)
    is MouseEventDataModel -> MouseEvent(component, id, `when`, modifiersEx, x, y, clickCount, popupTrigger, button)
    else -> null
  }
}
