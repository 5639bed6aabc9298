/*
 * Describes one piece of code to send to a Jupyter session, together with its notebook file,
 * output and notification options, an error handler and cell callbacks. The public constructor
 * wraps the project in a weak reference, so the task holds no strong reference to it. As a result,
 * project and isValid report the task as stale once the project is collected or disposed. Options
 * enforces in its init block that a missing cell pointer goes only with fully silent,
 * output-ignoring execution. Its two factories build the combinations for cell runs and silent
 * runs.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import java.lang.ref.WeakReference
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback as JupyterExecutionCallback
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

/**
 * A task to execute in a Jupyter session.
 */
data class JupyterExecutionTask private constructor(
  val notebookVirtualFile: BackedNotebookVirtualFile,
  val source: String,
  val options: Options,
  val onError: (Exception) -> Unit,
  val callbacks: List<JupyterExecutionCallback>,
  val virtualFileForSession: BackedNotebookVirtualFile,
  val projectReference: WeakReference<Project>
) {
  
  /**
   * virtualFileForSession defaults to the notebook file itself. Because this is a data class
   * holding a WeakReference and a lambda, which both compare by identity, two tasks built
   * separately with equal code are not equal.
   */
  constructor(code: String,
              options: Options,
              onError: (Exception) -> Unit,
              callbacks: List<JupyterExecutionCallback> = emptyList(),
              notebookVirtualFile: BackedNotebookVirtualFile,
              virtualFileForSession: BackedNotebookVirtualFile = notebookVirtualFile,
              project: Project)
    : this(notebookVirtualFile, code, options, onError, callbacks, virtualFileForSession, WeakReference(project))

  /**
   * Rechecked on every access and returns null once the reference is cleared or the project is
   * disposed.
   */
  val project: Project?
    get() = projectReference.get()?.takeIf { !it.isDisposed }

  /**
   * Callers can use this to drop a task whose project has gone away.
   */
  fun isValid(): Boolean = project != null

  /**
   * DEBUG is not produced by either factory below.
   */
  enum class Purpose {
    CELL_EXECUTION,
    SILENT_EXECUTION,
    DEBUG,
  }

  data class Options(val purpose: Purpose,

                     /**
                      * Can be null only when shouldNotifyWhenSubmitted == false, ignoreOutput == true,
                      * cleanOutput == false and silent == true.
                      */
                     val cellPointer: NotebookIntervalPointer?,

                     val shouldNotifyWhenSubmitted: Boolean,

                     val ignoreOutput: Boolean,

                     val cleanOutput: Boolean,

                     val silent: Boolean) {
    /**
     * With a non-null pointer any flags pass. With a null pointer, the flags must be exactly
     * false, true, false, true in declaration order, or an IllegalArgumentException is thrown. For
     * example, a null pointer with silent = false throws.
     */
    init {
      require(
        cellPointer != null
        || !(shouldNotifyWhenSubmitted
             || !ignoreOutput
             || cleanOutput
             || !silent))
    }
    
    companion object {
      /**
       * Notifies on submission, keeps output, clears the cell's previous output and is not silent,
       * so a pointer is required.
       */
      fun cellExecution(cellPointer: NotebookIntervalPointer) = Options(Purpose.CELL_EXECUTION,
                                                                        cellPointer,
                                                                        shouldNotifyWhenSubmitted = true,
                                                                        ignoreOutput = false,
                                                                        cleanOutput = true,
                                                                        silent = false)

      /**
       * Uses the only flag combination that the init check accepts without a cell pointer.
       */
      fun silentExecution() = Options(Purpose.SILENT_EXECUTION,
                                      null,
                                      shouldNotifyWhenSubmitted = false,
                                      ignoreOutput = true,
                                      cleanOutput = false,
                                      silent = true)
    }
  }
}
