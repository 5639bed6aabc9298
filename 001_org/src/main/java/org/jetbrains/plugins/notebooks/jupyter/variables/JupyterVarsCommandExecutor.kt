/*
 * Runs a list of command strings for a Jupyter cell on a two-thread pool, one at a time, and joins
 * their results into one string. The method is synchronized, so concurrent callers wait their
 * turn. Any failure or timeout is logged and makes the whole call return an empty string, dropping
 * results already gathered.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.lang.invoke.MethodHandles
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterVarsCommandExecutor : Disposable {
  private val executorService = Executors.newFixedThreadPool(2)

  @Synchronized
  fun executeCommands(project: Project, commands: List<String>, cell: JupyterCell): String {
    try {
      if (commands.isEmpty()) {
        return ""
      }
      val result = StringBuilder()
      for (command in commands.withIndex()) {
        val future = executorService.submit(CommandCallable(project, cell, command))
        // Waits up to TIMEOUT (60 seconds) for each command before submitting the next, so
        // commands never overlap and three commands can block the caller for up to 180 seconds.
        result.append(future.get(TIMEOUT, TimeUnit.SECONDS))
      }
      return result.toString()
    }
    catch (e: JupyterExecutionException) {
      LOG.warn(e)
    }
    catch (e: TimeoutException) {
      LOG.error("Variables View timeout error for commands: $commands")
    }
    catch (e: Exception) {
      LOG.error(e)
    }
    return ""
  }

  /**
   * shutdownNow interrupts running commands. Later submits are rejected, logged by the generic
   * catch, and yield an empty string.
   */
  override fun dispose() {
    executorService.shutdownNow()
  }

  companion object {
    val LOG : Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
    const val TIMEOUT = 60L // secs

    fun getInstance(project: Project): JupyterVarsCommandExecutor = ServiceManager.getService(project, JupyterVarsCommandExecutor::class.java)
  }
}
