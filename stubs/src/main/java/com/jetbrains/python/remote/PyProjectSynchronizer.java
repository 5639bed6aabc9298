// Stand-in for the IDE host (the Python plug-in): syncs a project with a remote interpreter.
package com.jetbrains.python.remote;

public interface PyProjectSynchronizer {
  String getDefaultRemotePath();

  /** Null when the project can be synced (after creating what the strategy allows), else a message for the user. */
  String checkSynchronizationAvailable(PySyncCheckStrategy syncCheckStrategy);

  /** The path on the other side, or null when no mapping holds it. */
  String mapFilePath(com.intellij.openapi.project.Project project, PySyncDirection syncDirection, String filePath);

  void syncProject(com.intellij.openapi.module.Module module, PySyncDirection syncDirection,
                   java.util.function.Consumer<Boolean> callback, String... fileNames);
}
