package com.jetbrains.rdserver.portForwarding

import com.intellij.ide.util.PropertiesComponent
import com.jetbrains.codeWithMe.model.PortForwardingModel
import com.jetbrains.rd.util.lifetime.Lifetime

/** The host's port-forwarding settings. */
object PortForwardingConfiguration {
  private const val PERSIST_REVERSE_FORWARDED_PORTS = "rdserver.portForwarding.persistReverseForwardedPorts"

  /** Whether the client allowed its reverse-forwarded ports to be kept for its next sessions. */
  val persistReverseForwardedPorts: Boolean
    get() = PropertiesComponent.getInstance().getValue(PERSIST_REVERSE_FORWARDED_PORTS) == "true"

  /** Keeps each answer the client gives on [model] about keeping its reverse-forwarded ports, while [lifetime] lives. */
  fun addPersistReverseForwardedPortFrontendConfigListener(lifetime: Lifetime, model: PortForwardingModel) {
    model.allowPersistReversePorts.advise(lifetime) {
      PropertiesComponent.getInstance().setValue(PERSIST_REVERSE_FORWARDED_PORTS, it.toString())
    }
  }
}
