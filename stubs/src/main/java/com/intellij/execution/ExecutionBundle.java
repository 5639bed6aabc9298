// Stand-in for the IDE host: the run/debug messages (the key stands for its text).
package com.intellij.execution;

public final class ExecutionBundle {
  private ExecutionBundle() {
  }

  public static String message(String key, Object... params) {
    return key;
  }
}
