// Stand-in for the IDE host: the stages of the IDE's start; once the start has run, all of them have occurred.
package com.intellij.diagnostic;

public enum LoadingState {
  APP_STARTED,
  COMPONENTS_REGISTERED,
  COMPONENTS_LOADED,
  APP_READY;

  public boolean isOccurred() {
    return true;
  }
}
