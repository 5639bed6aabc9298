// Stand-in for the IDE host (the Python plug-in): a sync check that only checks.
package com.jetbrains.python.remote;

public final class PySyncCheckOnly implements PySyncCheckStrategy {
  public static final PySyncCheckOnly INSTANCE = new PySyncCheckOnly();

  private PySyncCheckOnly() {
  }
}
