/*
 * Releases a configurable's UI resources and removes it from the shared set of configurables that
 * may have changed, so the set stops tracking it.
 */
package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.UnnamedConfigurable

private class ConfigurableDisposeAction(private val configurable: Configurable,
                                        private val probablyChangedConfigurables: MutableSet<UnnamedConfigurable>) : () -> Unit {
  override fun invoke() {
    configurable.disposeUIResources()
    probablyChangedConfigurables.remove(configurable)
  }
}
