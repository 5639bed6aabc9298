package com.jetbrains.plugins.webDeployment;

import org.jetbrains.annotations.NotNull;

/**
 * What a connection is opened for: the project, or the component whose dialogs it shows and with which it is let go.
 */
public final class ConnectionOwner {
  @NotNull private final Object myProjectOrComponent;

  ConnectionOwner(@NotNull Object projectOrComponent) {
    myProjectOrComponent = projectOrComponent;
  }

  @NotNull
  public Object getProjectOrComponent() {
    return myProjectOrComponent;
  }
}
