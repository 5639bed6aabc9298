// Stand-in for the IDE host: finds the settings store of a project path without loading the project.
package com.intellij.configurationStore;

import java.nio.file.Path;

public final class ProjectStorePathManager {
  private static final ProjectStorePathManager INSTANCE = new ProjectStorePathManager();

  public static ProjectStorePathManager getInstance() {
    return INSTANCE;
  }

  /** An .ipr file is its own store; any other path keeps its settings in its .idea folder. */
  public ProjectStoreDescriptor getStoreDescriptor(Path projectPath) {
    if (projectPath.getFileName() != null && projectPath.getFileName().toString().endsWith(".ipr")) {
      return new ProjectStoreDescriptor(null, projectPath);
    }
    Path dotIdea = projectPath.resolve(".idea");
    return new ProjectStoreDescriptor(dotIdea, dotIdea);
  }
}
