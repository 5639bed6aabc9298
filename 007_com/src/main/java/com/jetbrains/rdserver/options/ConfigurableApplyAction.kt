/*
 * Applies a configurable's pending edits when invoked with Unit; a ConfigurationException is
 * caught rather than rethrown.
 */
package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException

private class ConfigurableApplyAction(private val configurable: Configurable,
                                      private val host: BackendRemoteSettingsHost) : (Unit) -> Unit {
  override fun invoke(it: Unit) {
    try {
      configurable.apply()
    }
    catch (e: ConfigurationException) {
      // The failure is logged as a warning and then passed to the host to show, together with the
      // configurable that rejected it.
      BackendRemoteSettingsHost.LOG.warn(e)
      host.showOnApplyExceptionMessage(e, configurable)
    }
  }
}
