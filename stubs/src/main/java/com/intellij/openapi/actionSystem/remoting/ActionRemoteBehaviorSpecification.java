// Stand-in for the IDE host: an action that says where it runs in split mode.
package com.intellij.openapi.actionSystem.remoting;

import com.intellij.openapi.actionSystem.AnAction;

public interface ActionRemoteBehaviorSpecification {
  ActionRemoteBehavior getBehavior();

  /** The behaviour the action specifies (null when it specifies none). */
  static ActionRemoteBehavior getActionBehavior(AnAction action) {
    return action instanceof ActionRemoteBehaviorSpecification specification ? specification.getBehavior() : null;
  }
}
