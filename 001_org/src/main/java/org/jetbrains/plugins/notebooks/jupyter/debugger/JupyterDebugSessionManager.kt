package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Per-project record of the notebook sessions (by session path) that run a cell under the
 * debugger, and the executor that runs the debug steps one after another.
 */
class JupyterDebugSessionManager(val project: Project) {
  private val sessionsUnderDebug: MutableSet<String> = ConcurrentHashMap.newKeySet()

  val executorService: ExecutorService = Executors.newSingleThreadExecutor()

  fun debugInSessionStarted(sessionPath: String) {
    sessionsUnderDebug.add(sessionPath)
  }

  fun debugInSessionFinished(sessionPath: String) {
    sessionsUnderDebug.remove(sessionPath)
  }

  fun isSessionUnderDebug(sessionPath: String): Boolean = sessionPath in sessionsUnderDebug

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterDebugSessionManager =
      ServiceManager.getService(project, JupyterDebugSessionManager::class.java)
  }
}
