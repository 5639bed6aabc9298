/*
 * Declares a listener for a forwarded port whose callbacks all default to empty bodies, so an
 * implementer overrides only the changes it needs.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import javax.swing.Icon

/** Hears of a forwarded port's changes; each method does nothing unless overridden. */
interface ForwardedPortListener {
  fun nameChanged(port: ForwardedPort, oldName: String?, newName: String?) {}
  fun descriptionChanged(port: ForwardedPort, oldDescription: String?, newDescription: String?) {}
  fun iconChanged(port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {}
  fun tooltipChanged(port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {}
  fun becameReadOnly(port: ForwardedPort, reason: String?) {}
  /**
   * Only the new value is passed, and it is non-null, unlike the name, description, icon and
   * tooltip callbacks, which pass both old and new values.
   */
  fun exposedUrlChanged(port: ForwardedPort, newUrl: String) {}
  fun stateChanged(port: ForwardedPort, newState: ServerSocketPortState) {}
}
