/*
 * Runs a list of variable-view commands against a notebook cell on a two-thread pool and joins
 * their outputs into one string. Calls are serialized by the object lock. Within a call, each
 * command is submitted and awaited in turn, so outputs appear in command order. Any failure turns
 * the whole result into an empty string.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

import java.lang.invoke.MethodHandles
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

class JupyterVarsCommandExecutor : Disposable {
  private val executorService = Executors.newFixedThreadPool(2)

  @Synchronized
  fun executeCommands(
      project: Project,
      commands: List<String>,
      cell: JupyterPsiCell
  ): String = try {
    if (commands.isEmpty()) {
      return ""
    }
    val result = StringBuilder()
    // Each command blocks for up to TIMEOUT seconds before the next is submitted; e.g. two
    // commands may take up to 120 seconds.
    commands.forEachIndexed { _, command ->
      val future = executorService.submit(Callable {
        val executionWaiter = JupyterVarsResultWaiter(project, cell = cell, command)
        executionWaiter.executeAndGetOutput(storeHistory = false)
      })
      result.append(future[TIMEOUT, TimeUnit.SECONDS])
    }
    result.toString()
  }
  catch (e: JupyterExecutionException) {
    LOG.warn(e)
    ""
  }
  catch (e: TimeoutException) {
    LOG.error("Variables View timeout error for commands: $commands")
    ""
  }
  catch (e: Exception) {
    LOG.error(e)
    ""
  }

  override fun dispose() {
    // Interrupts running tasks and refuses new ones; submissions from later calls are rejected,
    // which the general catch turns into "".
    executorService.shutdownNow()
  }

  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
    const val TIMEOUT = 60L

    fun getInstance(project: Project): JupyterVarsCommandExecutor = ServiceManager.getService(project,
                                                                                              JupyterVarsCommandExecutor::class.java)
  }
}
