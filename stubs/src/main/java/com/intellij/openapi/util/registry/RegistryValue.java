// Stand-in for the IDE host: one registry key's value, read from the system property of the same name.
package com.intellij.openapi.util.registry;

public class RegistryValue {
  private final String myKey;

  RegistryValue(String key) {
    myKey = key;
  }

  public boolean asBoolean() {
    return Boolean.getBoolean(myKey);
  }

  public String asString() {
    return System.getProperty(myKey, "");
  }

  /** The value never changes here (it is a system property read at each call), so the listener is not kept. */
  public void addListener(RegistryValueListener listener, com.intellij.openapi.Disposable parentDisposable) {
  }
}
