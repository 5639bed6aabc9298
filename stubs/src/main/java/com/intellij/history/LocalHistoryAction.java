// Stand-in for the IDE host: a local-history action spanning several changes.
package com.intellij.history;

public class LocalHistoryAction {
  public void finish() {
  }
}
