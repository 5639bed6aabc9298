// Stand-in for the IDE host: binds the thin client's open log file to its backend mirror (there is no backend here).
package com.intellij.internal

import com.intellij.openapi.project.Project

object ClientLogFileBackendMirrorBinder {
  suspend fun bindOpenLogToBackendMirror(project: Project) {
  }
}
