// Stand-in for the IDE host (the Gherkin support of the Python plug-in): its message bundle (no texts here: a message is its key).
package com.jetbrains.python.gherkin;

public final class PyBDDBundle {
  private PyBDDBundle() {
  }

  public static String message(String key, Object... params) {
    return key;
  }
}
