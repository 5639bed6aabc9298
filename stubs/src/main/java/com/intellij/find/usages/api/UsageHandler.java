// Stand-in for the IDE host: what a usage search looks for.
package com.intellij.find.usages.api;

public interface UsageHandler {
  String getSearchString();

  /** Finds the plain usages of a target named so. */
  static UsageHandler createEmptyUsageHandler(String targetName) {
    return () -> targetName;
  }
}
