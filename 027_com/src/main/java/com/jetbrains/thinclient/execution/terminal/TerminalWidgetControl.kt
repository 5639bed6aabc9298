/*
 * Builds the Swing terminal console for a remote terminal widget model. `bind` resolves the
 * model's project and wraps the model in a process handler for the console. It then subscribes the
 * console to streamed output, applies the model's initial screen state once and returns the
 * console's component.
 */
package com.jetbrains.thinclient.execution.terminal

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.diagnostic.logger
import com.intellij.terminal.TerminalExecutionConsole
import com.jetbrains.codeWithMe.model.BeTerminalWidget
import com.jetbrains.rd.platform.toProjectOrThrow
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

// Binds a terminal widget model to a terminal console component
internal class TerminalWidgetControl : ViewBinder<BeTerminalWidget> {

  companion object {
    private val logger = logger<TerminalWidgetControl>()
  }

  override fun bind(viewModel: BeTerminalWidget, lifetime: Lifetime): JComponent {
    val project = viewModel.projectId.toProjectOrThrow()
    val processHandler = FrontendFakeTerminalProcessHandler(viewModel)
    val console = TerminalExecutionConsole(project, processHandler)

    adviseOnTerminalOutput(viewModel, lifetime, console)
    initializeScreenBuffers(viewModel, console)
    return console.component
  }

  /**
   * Applies the stored initial state at most once. When the state is null, it logs a warning and
   * leaves the console with only what later output prints.
   */
  private fun initializeScreenBuffers(viewModel: BeTerminalWidget, console: TerminalExecutionConsole) {
    val initialState = viewModel.initialState.value
    if (initialState == null) {
      logger.warn("Initial terminal state is null")
      return
    }
    val terminalWidget = console.terminalWidget
    terminalWidget.setInitialState(initialState)
    // Clearing initialState since all information is already passed and applied
    viewModel.initialState.set(null)
  }

  private fun adviseOnTerminalOutput(
    viewModel: BeTerminalWidget,
    lifetime: Lifetime,
    console: TerminalExecutionConsole
  ) {
    // Each output event splits into text and a content-type name. A name matching no registered
    // type prints as NORMAL_OUTPUT. The subscription ends with the given lifetime.
    viewModel.output.advise(lifetime) { (text, contentTypeName) ->
      val contentType = ConsoleViewContentType.getRegisteredTypes()
                          .firstOrNull { it.name == contentTypeName } ?: ConsoleViewContentType.NORMAL_OUTPUT
      console.print(text, contentType)
    }
  }
}
