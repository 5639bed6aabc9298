// Stand-in for the IDE host: ids of the IDE's tool windows.
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String PROJECT_VIEW = "Project";
  String DEBUG = "Debug";
  String RUN = "Run";
}
