// Stand-in for the IDE host: registers, replaces and looks up actions while the IDE runs.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;

public interface ActionRuntimeRegistrar {
  /** The action registered under the id, its stub loaded; null if none. */
  AnAction getUnstubbedAction(String actionId);

  void replaceAction(String actionId, AnAction newAction);

  String getId(AnAction action);
}
