/*
 * On project startup, binds the project's open client log to its backend mirror by delegating to
 * ClientLogFileBackendMirrorBinder; the activity keeps no state of its own.
 */
package com.jetbrains.thinclient.editors

import com.intellij.internal.ClientLogFileBackendMirrorBinder
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

  class OpenClientLogEditorStartupActivity: ProjectActivity {
    override suspend fun execute(project: Project) {
      ClientLogFileBackendMirrorBinder.bindOpenLogToBackendMirror(project)
    }
  }
