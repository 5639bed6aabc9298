// Stand-in for the IDE host: told when a registry value changes (the values here are fixed system properties, so it never is).
package com.intellij.openapi.util.registry;

public interface RegistryValueListener {
  default void afterValueChanged(RegistryValue value) {
  }
}
