/*
 * Project-level service that keeps one current server execution per managed configuration and
 * starts or stops it. A shared map and a disposal flag live inside a synchronized critical
 * section. A start finds or registers an execution under the lock, and launches a cancellable
 * background task outside the lock only when it registered a new one. A stop removes the map entry
 * before stopping, and dispose clears the map so that any later start fails.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.progress.runBackgroundableTask
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.SynchronizedCriticalSection
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ClassicManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterManagedServerConfiguration
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import java.util.concurrent.CompletableFuture

@Service(Service.Level.PROJECT)
internal class OldJupyterServerServiceImpl(val project: Project) : JupyterServerService, Disposable {

  //region Executions map
  private val criticalSection = SynchronizedCriticalSection(object {
    // Keyed by configuration; an entry may hold a finished execution until a later start replaces
    // it or a stop removes it.
    val currentExecutions = HashMap<JupyterManagedServerConfiguration, JupyterServerExecutionImpl>()
    // Set by dispose; after that, starting fails instead of registering new executions.
    var isDisposed = false
  })

  /**
   * Returns the mapped execution even if it has already finished.
   */
  override fun getCurrentExecution(managedServerConfiguration: JupyterManagedServerConfiguration): JupyterServerExecution? = criticalSection {
    currentExecutions[managedServerConfiguration]
  }
  //endregion

  override fun startManagedServer(
    managedServerConfiguration: JupyterManagedServerConfiguration,
    settings: ManagedServerJupyterModuleConnectionSettings?,
  ): JupyterServerExecution {

    // A non-null settings object of any other subtype makes this cast throw ClassCastException;
    // null passes through.
    settings as ClassicManagedServerJupyterModuleConnectionSettings?

    //region Find or register execution
    val (execution, startServer) = criticalSection {
      if (isDisposed) error("Already disposed")
      currentExecutions[managedServerConfiguration]?.let {
        // An execution that isFinished does not report as finished is reused with false, so it is
        // not relaunched. Example: two quick calls for the same configuration both get the first
        // execution, and only the first call starts the server.
        if (!isFinished(it.state)) return@criticalSection it to false
      }
      val newExecution = JupyterServerExecutionImpl()
      // Registering before the lock is released keeps a concurrent caller from launching a second
      // server for this configuration.
      currentExecutions[managedServerConfiguration] = newExecution
      newExecution to true
    }
    //endregion

    if (startServer) {
      val module = managedServerConfiguration.module

      // Listeners are looked up on each call, so nothing is published once the module is disposed.
      fun publisher(): JupyterServerExecution.Listener? {
        if (module.isDisposed) return null
        return module.project.messageBus.syncPublisher(JupyterServerExecution.Listener.TOPIC)
      }

      // Explicit settings win; otherwise the module's stored parameters are used, and these become
      // null if they are not classic managed settings.
      val effectiveSettings = settings ?: JupyterConnectionParametersSettings.getInstance(module.project)
        .getConnectionParametersForModule(module) as? ClassicManagedServerJupyterModuleConnectionSettings

      // Runs outside the critical section, so the lock is not held while the server starts; the
      // execution receives this service and the publisher function.
      runBackgroundableTask(JupyterBundle.message("Jupyter.managed.server.starting"), project, true) { indicator ->
        execution.start(project, managedServerConfiguration, effectiveSettings, this, indicator, ::publisher)
      }
    }

    return execution
  }

  override fun stopManagedServer(managedServerConfiguration: JupyterManagedServerConfiguration): CompletableFuture<*> {
    val existingExecution = criticalSection {
      // Removing the entry first lets a later start create a fresh execution even while this one
      // is still stopping.
      currentExecutions.remove(managedServerConfiguration)
    }
    // If nothing was registered, the result is an already completed future.
    return existingExecution?.stopServer() ?: CompletableFuture.completedFuture(null)
  }

  /**
   * Executions are dropped from the map here but are not stopped.
   */
  override fun dispose() = criticalSection {
    isDisposed = true
    currentExecutions.clear()
  }
}
