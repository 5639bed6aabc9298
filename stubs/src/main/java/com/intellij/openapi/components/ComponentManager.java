// Stand-in for the IDE host: what holds services and components (the application and each project).
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends Disposable, UserDataHolder {
  <T> T getService(Class<T> serviceClass);

  /** The service; here every registered service is created when first asked for, whatever the flag. */
  default <T> T getService(Class<T> serviceClass, boolean createIfNeeded) {
    return getService(serviceClass);
  }

  <T> T getComponent(Class<T> componentClass);

  /** An old component by its name; none are kept by name here. */
  default Object getComponent(String name) {
    return null;
  }

  MessageBus getMessageBus();

  boolean isDisposed();
}
