package com.jetbrains.rdserver.startup

import com.intellij.openapi.project.Project
import com.intellij.ide.impl.ProjectUtil

/**
 * Closes the host's own project behind a client's solution.
 */
object RemoteProjectCloser {
  fun closeUnderlyingLocalProject(project: Project) {
    ProjectUtil.closeAndDispose(project)
  }
}
