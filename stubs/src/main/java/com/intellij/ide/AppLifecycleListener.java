// Stand-in for the IDE host: told of the application's lifecycle (the start closes no application, so it is not called here)
package com.intellij.ide;

public interface AppLifecycleListener {
  default void beforeAppWillBeClosed(boolean isRestart) {
  }
}
