// Stand-in for the IDE host's remote-development platform: follows which user has the focus in a project.
package com.jetbrains.rd.platform.codeWithMe.focus;

import com.intellij.openapi.project.Project;
import kotlinx.coroutines.CoroutineScope;

public abstract class UserFocusManager {
  protected UserFocusManager(Project project, CoroutineScope coroutineScope) {
  }

  public abstract boolean shouldSkipUpdatingFocusProperty();
}
