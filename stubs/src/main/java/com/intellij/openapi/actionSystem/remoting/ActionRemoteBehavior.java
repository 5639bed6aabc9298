// Stand-in for the IDE host: where an action runs in split mode, and in which order.
package com.intellij.openapi.actionSystem.remoting;

public enum ActionRemoteBehavior {
  FrontendThenBackend,
  BackendThenFrontend
}
