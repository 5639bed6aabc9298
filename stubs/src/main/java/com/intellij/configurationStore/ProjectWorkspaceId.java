// Stand-in for the IDE host: the id recorded in a project's workspace file.
package com.intellij.configurationStore;

import java.util.UUID;

public final class ProjectWorkspaceId {
  private final String value;

  private ProjectWorkspaceId(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public static ProjectWorkspaceId generate() {
    return new ProjectWorkspaceId(UUID.randomUUID().toString());
  }

  /** null for a blank id. */
  public static ProjectWorkspaceId parseOrNull(String raw) {
    return raw == null || raw.isBlank() ? null : new ProjectWorkspaceId(raw);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ProjectWorkspaceId && ((ProjectWorkspaceId)o).value.equals(value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return value;
  }
}
