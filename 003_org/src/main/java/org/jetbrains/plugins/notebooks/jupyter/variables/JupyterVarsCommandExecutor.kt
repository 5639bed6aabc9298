/*
 * Runs a command on a notebook's Jupyter kernel with silent execution options and returns its
 * output as a string, blocking the caller until done. A shared semaphore limits concurrent runs,
 * and one timeout bounds each call. Every failure path returns an empty string instead of
 * throwing.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.debugger.pydev.tables.CommandOutputType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeout
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionTask
import java.lang.invoke.MethodHandles
import kotlin.time.Duration.Companion.seconds

class JupyterVarsCommandExecutor(private val project: Project, private val serviceScope: CoroutineScope) {
    // At most two commands run against the kernel at the same time
    private val semaphore = Semaphore(2)

    /**
     * Blocks the calling thread via runBlocking. An empty command returns "" at once, without
     * taking a permit.
     */
    fun executeCommands(command: String, notebookVirtualFile: VirtualFile, outputType: CommandOutputType = CommandOutputType.STREAM): String {
        return runBlocking {
            if (command.isEmpty()) return@runBlocking ""
            try {
                // The timeout wraps withPermit, so time spent queued behind two running commands
                // counts toward the 60 seconds.
                return@runBlocking withTimeout(TIMEOUT) {
                    semaphore.withPermit {
                        JupyterVarsResultWaiter(project, notebookVirtualFile, command, null).executeAndGetOutput(
                            outputType, JupyterExecutionTask.Options.silentExecution()
                        )
                    }
                }
            }
            catch (e: TimeoutCancellationException) {
                // TimeoutCancellationException is an Exception, so this catch must stay ahead of
                // the generic one below.
                LOG.error("Variables View timeout error for command: $command")
                ""
            }
            catch (e: ProcessCanceledException) {
                ""
            }
            catch (e: JupyterExecutionException) {
                // Kernel execution errors are only logged as warnings.
                LOG.warn(e)
                ""
            }
            catch (e: Exception) {
                LOG.error(e)
                ""
            }
        }
    }

    companion object {
        val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
        /**
         * Returns the project-level service instance.
         */
        fun getInstance(project: Project): JupyterVarsCommandExecutor = project.getService(JupyterVarsCommandExecutor::class.java)
        private val TIMEOUT = 60.seconds
    }
}
