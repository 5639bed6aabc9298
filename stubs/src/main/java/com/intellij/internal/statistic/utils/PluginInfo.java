// Stand-in for the IDE host: which plug-in a usage-statistics event comes from.
package com.intellij.internal.statistic.utils;

public class PluginInfo {
  private final String myId;

  public PluginInfo(String id) {
    myId = id;
  }

  public String getId() { return myId; }
}
