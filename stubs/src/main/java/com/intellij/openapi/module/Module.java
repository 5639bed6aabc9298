// Stand-in for the IDE host: a module of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.Disposable;
import com.intellij.util.messages.MessageBus;

import com.intellij.openapi.project.Project;

public interface Module extends Disposable {
  Module[] EMPTY_ARRAY = new Module[0];

  String getName();

  Project getProject();

  /** The module file; empty: the module has none on disk. */
  default String getModuleFilePath() {
    return "";
  }

  default boolean isDisposed() {
    return getProject().isDisposed();
  }

  /** The module's message bus (here the project's). */
  default MessageBus getMessageBus() {
    return getProject().getMessageBus();
  }

  /** The module's service of that class, made on first use (a module that keeps no services has none). */
  default <T> T getService(Class<T> serviceClass) {
    return null;
  }

  @Override
  default void dispose() {
  }
}
