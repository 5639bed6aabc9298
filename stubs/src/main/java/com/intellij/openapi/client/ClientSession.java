// Stand-in for the IDE host: the session of one user (local or a remote client) in the application or a project.
package com.intellij.openapi.client;

import com.intellij.codeWithMe.ClientId;

public interface ClientSession {
  ClientId getClientId();

  default boolean isLocal() {
    return true;
  }

  default boolean isRemote() {
    return !isLocal();
  }

  default boolean isController() {
    return isLocal();
  }

  default String getName() {
    return getClientId().getValue();
  }

  default boolean isDisposed() {
    return false;
  }

  default <T> T getService(Class<T> serviceClass) {
    return null;
  }
}
