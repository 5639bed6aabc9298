// Stand-in for the IDE host: told when projects open and close; may veto a close.
package com.intellij.openapi.project;

import java.util.EventListener;

public interface ProjectManagerListener extends EventListener {
  default boolean canCloseProject(Project project) {
    return true;
  }

  default void projectOpened(Project project) {
  }

  default void projectClosed(Project project) {
  }
}
