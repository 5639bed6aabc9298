/*
 * Project-level registry that holds at most one managed Jupyter server execution per module. A
 * single lock guards the map and the disposed flag, and processes are started and stopped only
 * after that lock is released. An execution is reused until its state reaches Finished. Stopping
 * or disposal first removes executions from the map and then stops them.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.server.ui.notifyJupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.ui.notifyJupyterServerTerminated
import org.jetbrains.plugins.notebooks.jupyter.server.ui.showJupyterServerManagementToolWindow

class JupyterServerService(private val project: Project) : Disposable {
    private val lock = Any()
    private var currentExecutions = mutableMapOf<Module, JupyterServerExecution>()
    private var isDisposed = false

    fun getCurrentExecution(module: Module): JupyterServerExecution? {
        return synchronized(lock) {
            currentExecutions[module]
        }
    }

    fun startManagedServer(module: Module): JupyterServerExecution {
        val (execution, shouldStart) = synchronized(lock) {
            if (isDisposed) throw IllegalStateException("Already disposed")

            // Any state other than Finished is reused. For example, a module whose server is
            // Starting or Started gets the same execution back with shouldStart false, while a
            // Finished one is replaced by a new execution.
            currentExecutions[module]?.takeIf { !it.state.isFinished() }?.let {
                return@synchronized it to false
            }

            return@synchronized JupyterServerExecution().also {
                currentExecutions[module] = it
            } to true
        }
        // Only the call that created the execution launches it, so concurrent calls for one module
        // start a single process.
        if (shouldStart) {
            execution.startServer(
                module = module,
                onBeforeStartNotify = { processHandler ->
                    showJupyterServerManagementToolWindow(execution, processHandler, module)
                },
                onServerInit = { connectionParameters ->
                    notifyJupyterServerStarted(project, connectionParameters)
                },
                onServerTerminated = {
                    notifyJupyterServerTerminated(project)
                }
            )
        }
        return execution
    }

    fun stopManagedServer(module: Module) {
        synchronized(lock) {
            currentExecutions.remove(module)
        }?.stopServer()
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): JupyterServerService {
            return ServiceManager.getService(project, JupyterServerService::class.java)
        }
    }

    override fun dispose() {
        synchronized(lock) {
            isDisposed = true
            // The map is copied and cleared under the lock, and later starts throw. Each server is
            // therefore stopped exactly once, outside the lock.
            currentExecutions.toMap().also {
                currentExecutions.clear()
            }
        }.forEach { _, execution ->
            execution.stopServer()
        }
    }
}
