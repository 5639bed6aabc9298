// Stand-in for the IDE host: work registered to run (as a coroutine) when a project opens.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking

interface ProjectActivity {
  suspend fun execute(project: Project)

  companion object {
    /** How the start runs one: to its end, on the start's thread. */
    @JvmStatic
    fun runBlocking(activity: ProjectActivity, project: Project) {
      runBlocking { activity.execute(project) }
    }
  }
}
