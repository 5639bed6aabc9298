/*
 * Turns events received from a client session into AWT events for a target window and dispatches
 * them through the IDE event queue. convertLxEvent chooses the conversion by event type and
 * resolves window references for window events. Before dispatch, convertAndDispatchLxEvent applies
 * side effects per kind: focus events update the toolkit's focused window, mouse events update
 * mouse info and the cursor, and some input method events first select the preceding character.
 * The converted event is returned after dispatch.
 */
package com.jetbrains.rdserver.lux.util

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.impl.FocusManagerImpl
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.platform.impl.toolkit.IdeToolkit
import com.intellij.util.application
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxIdeFrameRef
import com.jetbrains.rd.ide.model.LxInputMethodEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLuxWindowRef
import com.jetbrains.rd.ide.model.LxMouseEventBase
import com.jetbrains.rd.ide.model.LxNonLuxWindowRef
import com.jetbrains.rd.ide.model.LxPopupWindowRef
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.platform.codeWithMe.lux.util.fromLx
import com.jetbrains.rdserver.lux.awt.peer.LuxWindowPeer
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull
import java.awt.AWTEvent
import java.awt.Window
import java.awt.event.MouseEvent
import java.awt.event.WindowEvent
import javax.swing.text.JTextComponent
import sun.awt.AWTAccessor

object UnattendedHostEventHelper {
  private val logger = Logger.getInstance(UnattendedHostEventHelper::class.java)

  private val hostService: LuxHostService
    get() = LuxHostService.getInstance()

  fun convertAndDispatchLxEvent(
    session: ClientAppSession,
    lxEvent: LxEvent,
    target: Window,
    refEvent: MouseEvent? = null,
  ): AWTEvent? {
    // A conversion that yields null means nothing is dispatched and the caller gets null.
    val event = convertLxEvent(session.clientId, lxEvent, target, refEvent) ?: return null
    if (logger.isTraceEnabled) {
      logger.trace("Received event $lxEvent, converted to $event")
    }
    when (event) {
      is WindowEvent -> {
        val focusLogger = FocusManagerImpl.FOCUS_REQUESTS_LOG
        if (focusLogger.isDebugEnabled) {
          focusLogger.debug("Controller-sent event: $event")
        }
        // When the registry flag is on, the focused-window peer is not updated here.
        if (!Registry.`is`("lux.focus.old.logic")) {
          when (event.id) {
            WindowEvent.WINDOW_GAINED_FOCUS -> {
              IdeToolkit.getInstance().keyboardFocusManagerPeer.setCurrentFocusedWindow(event.window)
            }

            WindowEvent.WINDOW_LOST_FOCUS -> {
              // Losing focus clears the focused window rather than pointing it at another window.
              IdeToolkit.getInstance().keyboardFocusManagerPeer.setCurrentFocusedWindow(null)
            }
          }
        }
      }

      is MouseEvent -> {
        // Done before dispatch so mouse position info is current when handlers run.
        IdeMouseInfoPeer.processMouseEvent(event, target)
        if (event.id == MouseEvent.MOUSE_EXITED) {
          // The target's peer is assumed to be a LuxWindowPeer; the cursor is refreshed right away
          // when the pointer leaves.
          AWTAccessor.getComponentAccessor().getPeer<LuxWindowPeer>(target).updateCursorImmediately()
        }
      }

      else -> {
        /**
         * See [com.jetbrains.rd.ide.model.LxInputMethodEvent.selectPreviousCharacter]
         */
        if (lxEvent is LxInputMethodEvent && lxEvent.selectPreviousCharacter) {
          // Must happen before dispatch so the input method text lands on the selection.
          selectPreviousCharacter(event.source)
        }
      }
    }

    IdeEventQueue.getInstance().dispatchEvent(event)
    return event
  }

  /**
   * The argument is the event source; sources other than editor or text components are ignored.
   */
  private fun selectPreviousCharacter(editorComponent: Any) {
    when (editorComponent) {
      // Selects the character before the caret so that the next input replaces it
      is EditorComponentImpl -> {
        val editor = editorComponent.editor
        val offset = editor.caretModel.offset
        // Caret at offset 5 selects 4..5; at offset 0 there is nothing before it, so nothing is
        // selected.
        if (offset > 0) {
          editor.selectionModel.setSelection(offset - 1, offset)
        }
      }

      is JTextComponent -> {
        val offset = editorComponent.caret.getDot()
        if (offset > 0) {
          editorComponent.select(offset - 1, offset)
        }
      }

      else -> {}
    }
  }

  /**
   * Unrecognised event or window reference types throw IllegalStateException via error.
   */
  private fun convertLxEvent(clientId: ClientId, e: LxEvent, target: Window, refEvent: MouseEvent?): AWTEvent? {
    return when (e) {
      is LxKeyEvent -> e.fromLx(clientId, target)
      is LxMouseEventBase -> e.fromLx(clientId, target, false, refEvent)
      is LxInputMethodEvent -> e.fromLx(clientId, target)
      is LxWindowEvent -> e.fromLx(
        clientId,
        target,
        { windowRef ->
          when (windowRef) {
            // An absent reference converts to no window.
            null -> null

            is LxIdeFrameRef,
            is LxNonLuxWindowRef,
              -> IdeFocusManager.getGlobalInstance().lastFocusedIdeWindow

            is LxLuxWindowRef -> hostService.getWindow(windowRef.id)

            is LxPopupWindowRef -> {
              // Popups can only be found through a controller session; without one the result is
              // null and a warning is logged.
              val controllerSession = getControllerSessionOrNull(application)
              val popupWindow =
                if (controllerSession != null) {
                  BackendBeAbstractPopup.getPopupWindow(windowRef.id, controllerSession)
                }
                else {
                  null
                }
              if (popupWindow == null) {
                logger.warn("Popup with id ${windowRef.id} not found")
              }
              popupWindow
            }
            else -> error("Unknown window ref: $windowRef")
          }
        }
      )
      else -> error("Unknown event $e")
    }
  }
}
