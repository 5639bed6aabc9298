/*
 * A project-level service that screens variable commands before handing them to
 * JupyterVarsCommandExecutor for the given notebook file and output type.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.debugger.pydev.tables.CommandOutputType
import org.jetbrains.plugins.notebooks.jupyter.editor.isPythonNotebook

class PythonJupyterVarsCommandExecutor(private val project: Project) {
  /**
   * Returns "" without contacting the kernel when the command is empty or the file is not a Python
   * notebook. The Python check runs inside ReadAction.compute.
   */
  fun executeCommand(command: String, notebookVirtualFile: VirtualFile, outputType: CommandOutputType = CommandOutputType.STREAM): String {
    if (command.isEmpty()) {
      return ""
    }
    val isPythonNotebook = ReadAction.compute<Boolean, Throwable> {
      isPythonNotebook(notebookVirtualFile)
    }
    if (!isPythonNotebook) {
      return ""
    }
    return JupyterVarsCommandExecutor.getInstance(project).executeCommands(command, notebookVirtualFile, outputType)
  }

  companion object {
    /**
     * Returns the project's single registered service instance.
     */
    fun getInstance(project: Project): PythonJupyterVarsCommandExecutor =
      project.getService(PythonJupyterVarsCommandExecutor::class.java)
  }
}
