/*
 * Keeps the tab's table of forwarded-port rows in step with per-client port events. Each callback
 * first drops ports the tab classifies as non-user TCP ports. It then finds the matching row in
 * the shared state.forwardedPorts and writes the new value into that row's property. Events for
 * ports without a row are ignored, except portAdded, which creates a row bound to the listener's
 * lifetime. The session argument is never read.
 */
package com.jetbrains.rdserver.portForwarding.remoteDev.ui

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ClientPortState
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.Icon
import portForwarding.remoteDev.ui.ForwardedPortUiData
import portForwarding.remoteDev.ui.Status

internal class PortChangeListener(
  private val tab: PortForwardingGatewayTab,
  private val state: PortForwardingGatewayTab.PortForwardingTabState,
  private val lifetime: Lifetime
) : PerClientPortListener {
  override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
    if (tab.isNonUserTcpPort(port)) {
      return
    }
    // While the state is flagged as saving, added ports create no row.
    if (state.isSaving) return
    // The lookup keeps one row per port, so a repeated add for a port already shown does nothing.
    if (findForwardedPortInTable(port) == null) {
      state.forwardedPorts.add(ForwardedPortUiData(port, lifetime))
    }
  }

  override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
    if (tab.isNonUserTcpPort(port)) {
      return
    }
    // When no row matches, the lookup yields null and that is what gets passed to remove.
    state.forwardedPorts.remove(findForwardedPortInTable(port))
  }

  override fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {
    if (tab.isNonUserTcpPort(port)) {
      return
    }
    val tablePort = findForwardedPortInTable(port) ?: return
    // A null new name is stored as an empty string, and the description handler does the same.
    tablePort.nameProperty?.set(newName ?: "")
  }

  override fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {
    if (tab.isNonUserTcpPort(port)) {
      return
    }
    val tablePort = findForwardedPortInTable(port) ?: return
    tablePort.descriptionProperty?.set(newDescription ?: "")
  }

  override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
    if (tab.isNonUserTcpPort(port)) {
      return
    }
    // A null icon keeps the current icon, whereas a null tooltip is passed through unchanged.
    if (newIcon == null) {
      return
    }
    val tablePort = findForwardedPortInTable(port) ?: return
    tablePort.statusIconProperty?.set(newIcon)
  }

  override fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {
    if (tab.isNonUserTcpPort(port)) {
      return
    }
    val tablePort = findForwardedPortInTable(port) ?: return
    tablePort.tooltipProperty?.set(newTooltip)
  }

  override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
    if (tab.isNonUserTcpPort(port)) {
      return
    }
    // The row is marked READONLY first, and then the reason, which may be null, becomes its
    // tooltip.
    findForwardedPortInTable(port)?.statusProperty?.set(Status.READONLY)
    val tablePort = findForwardedPortInTable(port) ?: return
    tablePort.tooltipProperty?.set(reason)
  }

  override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
    if (tab.isNonUserTcpPort(port)) {
      return
    }
    val tablePort = findForwardedPortInTable(port) ?: return
    tablePort.forwardingUrlProperty?.set(newUrl)
  }

  override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ClientPortState) {
    if (tab.isNonUserTcpPort(port)) {
      return
    }
    // Row fields that depend on the port state are recomputed by the row itself.
    findForwardedPortInTable(port)?.updateStateDependentData(newState) ?: return
  }

  // First row whose forwarded port or typed host port matches the given port
  private fun findForwardedPortInTable(port: ForwardedPort): ForwardedPortUiData? {
    state.forwardedPorts.forEach { tablePort ->
      if (tablePort.forwardedPortProperty.value?.hostPortNumber?.equals(port) == true) {
        return tablePort
      }
      // A typed host port such as "8080" matches a port whose hostPortNumber is 8080, while
      // non-numeric text parses to null and never matches.
      if (tablePort.hostPortProperty.value.toIntOrNull()?.equals(port.hostPortNumber) == true) {
        return tablePort
      }
    }
    return null
  }
}
