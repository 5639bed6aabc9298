/*
 * Sends variable-inspection commands to a notebook's kernel through the project's
 * PythonJupyterVarsCommandExecutor service and turns the text replies into Python debugger values.
 * executeCommand returns the raw reply. Each parse method hands that reply to ProtocolParser
 * together with the caller's frame accessor. parseFrameVars and parseAsyncValues report failure by
 * returning null or by calling error on the callbacks, while parseVar and parseArrayChunk throw.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.debugger.ArrayChunk
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyDebuggerException
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.pydev.ProtocolParser
import com.jetbrains.python.debugger.values.DataFrameDebugValue
import com.jetbrains.python.debugger.values.getColumnData
import java.lang.invoke.MethodHandles
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException

open class JupyterVarsFrameExecutor private constructor(
  val notebookProject: Project,
  val notebookFile: VirtualFile,
) {
  companion object {
    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }

  /**
   * The service is looked up once, when the instance is built, and every command for notebookFile
   * goes through it.
   */
  private val commandExecutor = PythonJupyterVarsCommandExecutor.getInstance(notebookProject)

  /**
   * Uses the default STREAM output type, so the result is "" when the command is empty or the
   * notebook is not a Python notebook.
   */
  fun executeCommand(command: String): String = commandExecutor.executeCommand(command, notebookFile)

  /**
   * Logs and returns null when the reply is empty or fails to parse. Otherwise each value gets the
   * given parent and the frame accessor and is keyed by its visible name.
   */
  fun parseFrameVars(result: String, parentValue: PyDebugValue?, frameAccessor: PyFrameAccessor): XValueChildrenList? {
    if (result.isEmpty()) {
      LOG.warn("Failed to load Jupyter variables: result is empty")
      return null
    }
    try {
      val values = ProtocolParser.parseValues(result, frameAccessor)
      val variables = XValueChildrenList(values.size)
      for (value in values) {
        // When parentValue is null, each value keeps whatever parent the parser gave it.
        if (parentValue != null) {
          value.parent = parentValue
        }
        // Top-level data frames get their column information from the value string
        if (value is DataFrameDebugValue && parentValue !is DataFrameDebugValue) {
          // Columns are replaced only when the value string is non-null and getColumnData yields
          // non-null data.
          value.value?.let {
            val columnData = getColumnData(it)
            if (columnData != null) {
              value.columns = columnData
            }
          }
        }
        // Later expansion or evaluation of this value goes back through the same accessor.
        value.frameAccessor = frameAccessor
        variables.add(value.visibleName, value)
      }
      return variables
    } catch (e: Exception) {
      LOG.warn("Failed to load Jupyter variables: $result")
      return null
    }
  }

  /**
   * An empty reply throws JupyterExecutionException with a bundle message. A parse failure is
   * rethrown as a plain Exception carrying the raw reply, without the original cause.
   */
  fun parseVar(result: String, frameAccessor: PyFrameAccessor): PyDebugValue {
    if (result.isEmpty()) {
      throw JupyterExecutionException(JupyterBundle.message("jupyter.failed.to.evaluate.expression", result))
    }
    try {
      return ProtocolParser.parseValue(result, frameAccessor)
    }
    catch (e: Exception) {
      throw Exception("Failed to evaluate expression: $result")
    }
  }

  fun parseArrayChunk(result: String, varName: String, frameAccessor: PyFrameAccessor): ArrayChunk {
    if (result.isEmpty()) {
      throw JupyterExecutionException(JupyterBundle.message("jupyter.failed.to.load.variable", varName))
    }
    try {
      return ProtocolParser.parseArrayValues(result, frameAccessor)
    }
    catch (e: Exception) {
      throw Exception("Failed to load array: $result")
    }
  }

  /**
   * Values are matched to callbacks by position: the i-th parsed value goes to vars[i]. If an
   * exception is thrown anywhere in the loop, every callback in vars gets an error carrying the
   * raw reply.
   */
  fun parseAsyncValues(result: String, vars: List<PyFrameAccessor.PyAsyncValue<String>>, frameAccessor: PyFrameAccessor) {
    try {
      val values = ProtocolParser.parseValues(result, frameAccessor)
      for (i in values.indices) {
        vars[i].callback.ok(values[i].value)
      }
    }
    catch (e: Exception) {
      for (v in vars) {
        v.callback.error(PyDebuggerException(result))
      }
    }
  }
}
