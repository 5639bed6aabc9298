// Stand-in for the IDE host: an inspection's key in the inspection profile.
package com.intellij.codeInsight.daemon;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class HighlightDisplayKey {
  private static final ConcurrentMap<String, HighlightDisplayKey> ourKeys = new ConcurrentHashMap<>();
  private final String myId;

  private HighlightDisplayKey(String id) {
    myId = id;
  }

  public static HighlightDisplayKey find(String id) {
    return ourKeys.computeIfAbsent(id, HighlightDisplayKey::new);
  }

  @Override
  public String toString() {
    return myId;
  }
}
