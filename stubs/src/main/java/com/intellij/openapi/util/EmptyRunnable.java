// Stand-in for the IDE host: a runnable that does nothing
package com.intellij.openapi.util;

public final class EmptyRunnable implements Runnable {
  public static final Runnable INSTANCE = new EmptyRunnable();

  @Override
  public void run() {
  }
}
