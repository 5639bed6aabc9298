package com.jetbrains.rdserver.portForwarding.internal.configuration

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortImpl

/** A port shown on the client as [exposedUrl]; the port's listeners hear of each new URL. */
class UrlExposureConfigurationImpl(exposedUrl: String) : PortConfiguration.UrlExposure {
  internal var myPort: ForwardedPortImpl? = null

  override var exposedUrl: String = exposedUrl
    set(value) { field = value; myPort?.exposedUrlChanged(value) }
}
