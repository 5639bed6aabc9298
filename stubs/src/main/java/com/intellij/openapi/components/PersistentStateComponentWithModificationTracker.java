// Stand-in for the IDE host: a component whose state the host saves when its change count moves.
package com.intellij.openapi.components;

public interface PersistentStateComponentWithModificationTracker<T> extends PersistentStateComponent<T> {
  long getStateModificationCount();
}
