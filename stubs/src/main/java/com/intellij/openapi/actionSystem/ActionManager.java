// Stand-in for the IDE host: the registered actions, by id.
package com.intellij.openapi.actionSystem;

import com.intellij.idea.Registry;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public AnAction getAction(String id) {
    return Registry.action(id);
  }
}
