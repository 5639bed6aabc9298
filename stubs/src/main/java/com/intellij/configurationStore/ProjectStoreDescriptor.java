// Stand-in for the IDE host: where a project's settings are stored (a .idea folder, or an .ipr file).
package com.intellij.configurationStore;

import java.nio.file.Path;

public final class ProjectStoreDescriptor {
  private final Path dotIdea;
  private final Path projectIdentityFile;

  public ProjectStoreDescriptor(Path dotIdea, Path projectIdentityFile) {
    this.dotIdea = dotIdea;
    this.projectIdentityFile = projectIdentityFile;
  }

  /** The .idea folder; null for a project stored in an .ipr file. */
  public Path getDotIdea() {
    return dotIdea;
  }

  public Path getProjectIdentityFile() {
    return projectIdentityFile;
  }
}
