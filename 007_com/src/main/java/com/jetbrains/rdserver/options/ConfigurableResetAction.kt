/*
 * Reverts the configurable's form to its stored settings on each invocation.
 */
package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable

private class ConfigurableResetAction(private val configurable: Configurable) : (Unit) -> Unit {
  override fun invoke(it: Unit) {
    configurable.reset()
  }
}
