/*
 * Holds a port's name, description, icon and tooltip. Each setter stores the new value and passes
 * the old and new values to the owning port, but only when they differ.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import javax.swing.Icon

/** A port's presentation that tells its port's listeners of each change. */
class PortPresentationImpl : PortPresentation {
  /**
   * While null, changes are stored but no one is told.
   */
  internal var myPort: ForwardedPortImpl? = null

  /**
   * Reading old before overwriting gives the port both values; setting an equal value again
   * notifies nobody.
   */
  override var name: String? = null
    set(value) { val old = field; field = value; if (old != value) myPort?.nameChanged(old, value) }

  override var description: String? = null
    set(value) { val old = field; field = value; if (old != value) myPort?.descriptionChanged(old, value) }

  override var icon: Icon? = null
    set(value) { val old = field; field = value; if (old != value) myPort?.iconChanged(old, value) }

  override var tooltip: String? = null
    set(value) { val old = field; field = value; if (old != value) myPort?.tooltipChanged(old, value) }
}
