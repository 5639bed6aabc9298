/*
 * Picks the managed-server kind from the registry key jupyter.managed.server.kind, matched against
 * the enum names after upper-casing.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.util.registry.Registry

internal enum class ManagedServerKind {
  LEGACY,
  EXTENDED,
  RUN_CONF;

  companion object {
    @JvmStatic
    fun get(): ManagedServerKind {
      val label = Registry.get("jupyter.managed.server.kind").asString().uppercase()
      // An unknown or empty value falls back to LEGACY.
      return values().firstOrNull { it.name == label } ?: LEGACY
    }
  }
}
