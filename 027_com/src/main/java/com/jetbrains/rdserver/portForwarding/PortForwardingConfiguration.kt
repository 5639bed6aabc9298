package com.jetbrains.rdserver.portForwarding

import com.intellij.ide.util.PropertiesComponent
import com.jetbrains.codeWithMe.model.PortForwardingModel
import com.jetbrains.rd.util.lifetime.Lifetime

/** The host's port-forwarding settings. */
object PortForwardingConfiguration {
  private const val PERSIST_REVERSE_FORWARDED_PORTS = "rdserver.portForwarding.persistReverseForwardedPorts"

  /** Keeps each answer the client gives on [model] on whether its reverse-forwarded ports are kept for its next sessions, while [lifetime] lives. */
  fun addPersistReverseForwardedPortFrontendConfigListener(lifetime: Lifetime, model: PortForwardingModel) {
    model.allowPersistReversePorts.advise(lifetime) {
      PropertiesComponent.getInstance().setValue(PERSIST_REVERSE_FORWARDED_PORTS, it.toString())
    }
  }
}
