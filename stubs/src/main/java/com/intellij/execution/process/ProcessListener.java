// Stand-in for the IDE host: hears a process start, print and end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessListener {
  default void onTextAvailable(ProcessEvent event, Key outputType) {
  }

  default void processTerminated(ProcessEvent event) {
  }
}
