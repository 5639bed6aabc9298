/*
 * Wraps either a project or a component as a ConnectionOwner. The ConnectionOwner constructor is
 * package-private, so code outside this package goes through these factories.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.project.Project;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConnectionOwnerFactory {
  /**
   * Holds only static factories.
   */
  private ConnectionOwnerFactory() {
  }

  @NotNull
  public static ConnectionOwner createConnectionOwner(@NotNull Project project) {
    return new ConnectionOwner(project);
  }

  @NotNull
  public static ConnectionOwner createConnectionOwner(@NotNull Component component) {
    return new ConnectionOwner(component);
  }

  /** The component wins where there is one: the connection goes with it. */
  @NotNull
  public static ConnectionOwner createConnectionOwner(@Nullable Project project, @Nullable Component component) {
    return new ConnectionOwner(component != null ? component : project);
  }
}
