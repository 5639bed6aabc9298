/*
 * Outcome of an execute reply; lookup goes by upper-cased enum name, since `value` is not stored.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

enum class JupyterExecutionStatus(value: String) {
  OK("ok"),
  ERROR("error"),
  ABORTED("aborted")
}
