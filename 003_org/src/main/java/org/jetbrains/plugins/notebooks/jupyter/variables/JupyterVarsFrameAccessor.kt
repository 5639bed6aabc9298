/*
 * Serves the Python debugger's variables, array, table and image views for a notebook. Each
 * request becomes a Python snippet that calls the kernel-side pydev_jupyter_vars module, is run
 * through executeCommand, and has its text reply parsed back into debugger values by
 * parseFrameVars, parseVar, parseArrayChunk or parseAsyncValues. The companion object only builds
 * snippet strings, and the instance methods pick one, execute it and parse the reply. The first
 * envState call also sends the helpers setup and the values-loading policy. Most builders call
 * pydev_jupyter_vars without importing it, so they depend on an earlier frame-load or renderer
 * snippet having imported it in the kernel.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XDebuggerTreeNodeHyperlink
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.debugger.ArrayChunk
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyDebugValueExecutionService
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.PyFrameAccessor.PyAsyncValue
import com.jetbrains.python.debugger.PyReferrersLoader
import com.jetbrains.python.debugger.containerview.PyViewNumericContainerAction
import com.jetbrains.python.debugger.pydev.GetVariableCommand
import com.jetbrains.python.debugger.pydev.ProcessDebugger.GROUP_TYPE
import com.jetbrains.python.debugger.pydev.SetUserTypeRenderersCommand
import com.jetbrains.python.debugger.pydev.TableCommandType
import com.jetbrains.python.debugger.pydev.tables.PyDevCommandParameters
import com.jetbrains.python.debugger.pydev.tables.TableCommandParameters
import com.jetbrains.python.debugger.settings.PyDebuggerSettings
import com.jetbrains.python.debugger.variablesview.usertyperenderers.ConfigureTypeRenderersHyperLink
import com.jetbrains.python.debugger.variablesview.usertyperenderers.PyUserTypeRenderersSettings
import com.jetbrains.python.debugger.variablesview.usertyperenderers.getTypeRenderer
import com.jetbrains.python.debugger.variablesview.usertyperenderers.loadTypeRendererChildren
import java.lang.invoke.MethodHandles
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugProcess
import org.jetbrains.plugins.notebooks.jupyter.editor.completion.JupyterRuntimeEnvService

/**
 * Implements PyFrameAccessor against the notebook's kernel rather than a paused debug frame, so
 * the XStackFrame arguments below are ignored and nothing is tied to a thread or stack.
 */
class JupyterVarsFrameAccessor private constructor(project: Project, notebookFile: VirtualFile) : JupyterVarsFrameExecutor(project, notebookFile),
                                                                                                 PyFrameAccessor {
  // Helpers and the values policy are sent only once, with the first env state request
  private var helpersInPath = false

  override fun getProject(): Project = notebookProject

  /**
   * The execute and doTrunc flags are not used. The expression is placed as is inside the evaluate
   * call, and the reply is parsed into a single value.
   */
  override fun evaluate(expression: String?, execute: Boolean, doTrunc: Boolean): PyDebugValue {
    if (expression == null) throw Exception("Expression is empty")

    val eval = executeCommand(buildEvaluateCommand(expression))
    return parseVar(eval, this)
  }

  /**
   * Synchronized so two concurrent reads cannot both see helpersInPath as false and send the setup
   * twice. On the first call the snippet has the helpers command, the policy, the renderers (if
   * any) and the frame load. Later calls have only the renderers and the frame load, or just the
   * frame load.
   */
  @get:Synchronized
  val envState: XValueChildrenList?
    get() {
      val commands = mutableListOf<String>()
      if (!helpersInPath) {
        commands.add(JupyterDebugProcess.createHelpersCommand())
        commands.add(buildUpdatePolicyCommand())
        helpersInPath = true
      }
      addSetTypeRenderersCommand(commands)
      commands.add(loadFrameByType(GROUP_TYPE.DEFAULT))
      // All parts are joined with newlines and run as one snippet, so setup happens in the kernel
      // before get_frame runs.
      return runCommands(commands.joinToString("\n"))
    }

  /**
   * Does not query the kernel. It returns the list that JupyterRuntimeEnvService holds for this
   * notebook file.
   */
  override fun loadFrame(frame: XStackFrame?): XValueChildrenList? {
    return notebookProject.service<JupyterRuntimeEnvService>().getXValueChildrenList(notebookFile)
  }

  override fun loadSpecialVariables(groupType: GROUP_TYPE?): XValueChildrenList? {
    // Every group other than SPECIAL, including null, loads the RETURN group.
    val command = if (groupType == GROUP_TYPE.SPECIAL) loadFrameByType(GROUP_TYPE.SPECIAL) else loadFrameByType(GROUP_TYPE.RETURN)
    val xValueChildrenList = runCommands(command)
    // Starts background loading of the listed values' full contents. No frame is passed.
    if (xValueChildrenList != null) PyDebugValue.getAsyncValues(null, this, xValueChildrenList)
    return xValueChildrenList
  }

  private fun runCommands(command: String): XValueChildrenList? {
    val result = executeCommand(command)
    return parseFrameVars(result, null, this)
  }

  override fun loadVariableDefaultView(variable: PyDebugValue?): XValueChildrenList? {
    variable ?: return XValueChildrenList()

    // With a nonzero offset, the name is prefixed with the offset and a tab. For example, offset
    // 100 gives "100", a tab, then the composed name.
    val fullVarName = if (variable.offset == 0)
      GetVariableCommand.composeName(variable)
    else
      "${variable.offset}\t${GetVariableCommand.composeName(variable)}"

    val result = executeCommand(buildLoadVariableCommand(fullVarName))
    // An empty reply counts as failure and raises an error naming the variable, rather than
    // returning an empty list.
    if (result.isEmpty()) throw JupyterExecutionException(JupyterBundle.message("jupyter.failed.to.load.variable", variable.name))

    return parseFrameVars(result, variable, this)
  }

  override fun loadVariable(variable: PyDebugValue?): XValueChildrenList? {
    variable ?: return XValueChildrenList()

    // A matching user type renderer takes precedence over the default child listing.
    val renderer = getTypeRenderer(variable)
    return if (renderer != null)
      loadTypeRendererChildren(this, variable, renderer)
    else
      loadVariableDefaultView(variable)
  }

  override fun changeVariable(variable: PyDebugValue?, expression: String?) {
    // Not implemented
  }

  /**
   * Returns null, so no referrers loader is offered for notebook variables.
   */
  override fun getReferrersLoader(): PyReferrersLoader? = null

  override fun execTableCommand(
    command: String,
    commandType: TableCommandType,
    tableCommandParameters: TableCommandParameters?,
  ): String = executeCommand(buildTableCommand(command, commandType, tableCommandParameters))

  override fun execImageCommand(command: String): String = executeCommand(buildImageCommand(command))

  override fun getArrayItems(
    variable: PyDebugValue?,
    rowOffset: Int,
    colOffset: Int,
    rows: Int,
    cols: Int,
    format: String?,
  ): ArrayChunk {
    // A null variable throws here instead of returning an empty chunk.
    variable ?: throw Exception("Array is null")

    val text = buildVariableText(variable, rowOffset, colOffset, rows, cols, format)
    val result = executeCommand(buildGetArrayCommand(text))
    return parseArrayChunk(result, variable.name, this)
  }

  override fun showNumericContainer(value: PyDebugValue) {
    PyViewNumericContainerAction.showNumericViewer(project, value)
  }

  fun updateLoadingPolicy() {
    executeCommand(buildUpdatePolicyCommand())
  }

  override fun loadAsyncVariablesValues(frame: XStackFrame?, pyAsyncValues: MutableList<PyAsyncValue<String>>) {
    // The work runs as a task of PyDebugValueExecutionService. All requested values go out in one
    // command, and the reply is parsed back into the same list that was passed in.
    PyDebugValueExecutionService.getInstance(project).submitTask(this) {
      val command = buildLoadFullValueCommand(pyAsyncValues)
      val result = executeCommand(command)
      parseAsyncValues(result, pyAsyncValues, this)
    }
  }

  /**
   * Read from the global debugger settings on each call, so a settings change applies to later
   * views.
   */
  override fun isSimplifiedView(): Boolean = PyDebuggerSettings.getInstance().isSimplifiedView

  override fun getSourcePositionForName(name: String?, parentType: String?): XSourcePosition? = null

  override fun getSourcePositionForType(type: String?): XSourcePosition?  = null

  override fun getUserTypeRenderersLink(typeRendererId: String): XDebuggerTreeNodeHyperlink =
    ConfigureTypeRenderersHyperLink(typeRendererId, project)

  companion object {

    val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

    private fun loadFrameByType(type: GROUP_TYPE): String {
      // The group is sent as its ordinal, so the Python side must number groups in GROUP_TYPE's
      // declaration order. Disabling bytecode writing keeps the import from leaving compiled files
      // next to the helpers.
      val command = """# pydev_util_command

import sys;sys.dont_write_bytecode = True

import pydev_jupyter_vars
pydev_jupyter_vars.get_frame(${type.ordinal})
"""
      return command
    }

    private fun buildLoadFullValueCommand(variables: List<PyAsyncValue<String>>): String {
      val evalexps = variables.map { GetVariableCommand.composeName(it.debugValue) }
      // Names are joined by a marker the Python side splits on. For example, names a and b give
      // "a__pydev_val__b".
      val vars = evalexps.joinToString("__pydev_val__")
      return """# pydev_util_command

pydev_jupyter_vars.load_full_value("$vars")"""
    }

    private fun buildUpdatePolicyCommand(): String {
      // The policy's enum name becomes an attribute of the Python ValuesPolicy, so both sides must
      // use the same names.
      val policy = PyDebuggerSettings.getInstance().valuesPolicy
      val updateLoadingPolicyCommand = """# pydev_util_command

import sys;sys.dont_write_bytecode = True

import _pydevd_bundle.pydevd_xml
_pydevd_bundle.pydevd_xml.LOAD_VALUES_POLICY = _pydevd_bundle.pydevd_constants.ValuesPolicy.$policy
"""
      return updateLoadingPolicyCommand
    }

    private fun buildLoadVariableCommand(fullVarName: String): String {
      return """# pydev_util_command

pydev_jupyter_vars.get_variable("$fullVarName")
"""
    }

    private fun buildGetArrayCommand(text: String): String {
      return """# pydev_util_command

pydev_jupyter_vars.get_array("$text")
"""
    }

    private fun buildEvaluateCommand(expression: String): String {
      return """# pydev_util_command

pydev_jupyter_vars.evaluate("$expression")
"""
    }

    private fun buildTableCommand(command: String, commandType: TableCommandType, tableCommandParameters: TableCommandParameters?): String {
      // When the parameters are null or not PyDevCommandParameters, start and end are sent as
      // empty strings.
      val (startIndex, endIndex) =
        tableCommandParameters
          ?.let { it as? PyDevCommandParameters }
          ?.let { Pair(it.start, it.end) }
        ?: Pair("", "")
      // Four fields joined by the marker. For example, command "df", start 0 and end 10 give
      // "df__pydev_val__", then the type name, then "__pydev_val__0__pydev_val__10".
      val commandArguments = "\"${command}__pydev_val__${commandType.name}__pydev_val__${startIndex}__pydev_val__$endIndex\""
      return """# pydev_util_command

pydev_jupyter_vars.table_command($commandArguments)
"""
    }

    private fun buildImageCommand(command: String): String {
      return """# pydev_util_command

pydev_jupyter_vars.image_command("$command")
"""
    }

    private fun buildSetUserTypeRenderersCommand(renderersMessage: String): String {
      return """# pydev_util_command

import sys;sys.dont_write_bytecode = True

import pydev_jupyter_vars
pydev_jupyter_vars.set_user_type_renderers("$renderersMessage")
"""
    }

    private fun buildVariableText(
      variable: PyDebugValue,
      rowOffset: Int,
      colOffset: Int,
      rows: Int,
      cols: Int,
      format: String?,
    ): String {
      // Tab-separated fields in a fixed order. For example, offsets 0 and 0, 30 rows, 5 cols and
      // format "%.5f" give "0\t0\t30\t5\t%.5f\t" followed by the name. A null format is appended
      // as the text "null".
      val s = StringBuilder()
      s.append(rowOffset).append("\t")
      s.append(colOffset).append("\t")
      s.append(rows).append("\t")
      s.append(cols).append("\t")
      s.append(format).append("\t")
      s.append(GetVariableCommand.composeName(variable))
      return s.toString()
    }

    private fun addSetTypeRenderersCommand(commands: MutableList<String>) {
      // Without renderer settings, or with no applicable renderers, no renderer command is added.
      val settings = PyUserTypeRenderersSettings.getInstance() ?: return
      val renderers = settings.applicableRenderers
      if (renderers.isNotEmpty()) {
        // Double quotes are escaped because the message is placed inside a double-quoted Python
        // string literal.
        val renderersMessage = SetUserTypeRenderersCommand.createMessage(renderers).replace("\"", "\\\"")
        commands.add(buildSetUserTypeRenderersCommand(renderersMessage))
      }
    }
  }

}
