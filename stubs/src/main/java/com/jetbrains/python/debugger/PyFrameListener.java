// Stand-in for the IDE host (the Python plug-in): news of a Python process's frames and variables.
package com.jetbrains.python.debugger;

import com.intellij.util.messages.Topic;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.impl.frame.XStandaloneVariablesView;

public interface PyFrameListener {
  Topic<PyFrameListener> TOPIC = new Topic<>("PyFrameListener", PyFrameListener.class);

  void frameChanged();

  void sessionStopped(PyFrameAccessor communication);

  default void valuesUpdated(PyFrameAccessor communication, XValueChildrenList values) {
  }

  default void viewCreated(PyFrameAccessor communication, XStandaloneVariablesView view) {
  }
}
