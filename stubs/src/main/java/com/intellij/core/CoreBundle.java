// Stand-in for the IDE host: the core's message bundle (its texts are not here: a message comes back as its key)
package com.intellij.core;

public final class CoreBundle {
  private CoreBundle() {
  }

  public static String message(String key, Object... params) {
    return key;
  }
}
