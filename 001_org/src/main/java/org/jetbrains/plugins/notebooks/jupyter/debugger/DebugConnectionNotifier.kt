package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

/** Hears that the kernel's debugger has connected to the debug session made for the cell. */
interface DebugConnectionNotifier {
  fun executeAfterConnection(project: Project, jupyterCell: JupyterCell, debugSession: XDebugSession, consumer: OutputConsumer?)
}
