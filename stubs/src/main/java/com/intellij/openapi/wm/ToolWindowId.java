// Stand-in for the IDE host: the ids of the platform's tool windows.
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String RUN = "Run";
}
