// Stand-in for the IDE host: the key under which an inlay hints provider's settings are kept.
package com.intellij.codeInsight.hints;

public final class SettingsKey<T> {
  private final String myId;

  public SettingsKey(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }
}
